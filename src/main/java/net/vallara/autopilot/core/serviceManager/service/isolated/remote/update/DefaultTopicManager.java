package net.vallara.autopilot.core.serviceManager.service.isolated.remote.update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.TopicRecord;

/**
 * Moves the record of each topic the app has read to the case the remote config brought, so the
 * topic's events carry the new case id.
 */
public final class DefaultTopicManager implements TopicManager {
    private final ServiceEntry records;

    public DefaultTopicManager(ServiceEntry records) {
        this.records = records;
    }

    /**
     * Every topic asked for must come back.
     */
    public static Iterable<String> getRequiredTopics(List<String> topicNames) {
        return topicNames == null ? Collections.<String>emptyList() : topicNames;
    }

    @Override
    public void updateTopics(RemoteConfig config, Map<String, Case> cases) {
        List<TopicRecord> updated = new ArrayList<>();
        for (Map.Entry<String, Case> entry : cases.entrySet()) {
            if (records.getRecord(entry.getKey()) != null) {
                Case aCase = entry.getValue();
                updated.add(new TopicRecord(entry.getKey(), aCase.getCaseId(), aCase.isMarked()));
            }
        }
        records.setTopics(updated);
    }
}
