package net.vallara.autopilot.core.serviceManager.data.store.cases;

import java.util.List;

/**
 * The topics whose cases an app event carries.
 */
public final class CaseRecord {
    private final List<String> topicIds;

    CaseRecord(List<String> topicIds) {
        this.topicIds = topicIds;
    }

    public List<String> getTopicIds() {
        return topicIds;
    }
}
