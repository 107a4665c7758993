package net.vallara.autopilot.core.serviceManager.service.isolated.remote.update;

import java.util.List;

/**
 * One fetch: the source it came from and the topic names it asked for.
 */
public final class RemoteConfig {
    private final String sourceId;
    private final List<String> topicNames;

    public RemoteConfig(String sourceId, List<String> topicNames) {
        this.sourceId = sourceId;
        this.topicNames = topicNames;
    }

    public String getSourceId() {
        return sourceId;
    }

    public List<String> getTopicNames() {
        return topicNames;
    }
}
