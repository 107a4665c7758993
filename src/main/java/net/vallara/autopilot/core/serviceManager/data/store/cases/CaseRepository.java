package net.vallara.autopilot.core.serviceManager.data.store.cases;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;

/**
 * An app event carries the cases of every topic the app knows.
 */
public final class CaseRepository {
    private final CaseStateStore topics;

    public CaseRepository(CaseStateStore topics) {
        this.topics = topics;
    }

    /**
     * Null while no topic is known.
     */
    public CaseRecord findByEventName(String eventName) {
        List<String> topicIds = new ArrayList<>();
        for (EventItem item : topics.getEvents()) {
            topicIds.add(item.getId());
        }
        return topicIds.isEmpty() ? null : new CaseRecord(topicIds);
    }
}
