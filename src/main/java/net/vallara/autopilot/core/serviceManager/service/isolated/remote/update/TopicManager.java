package net.vallara.autopilot.core.serviceManager.service.isolated.remote.update;

import java.util.Map;

import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;

/**
 * Takes the cases of each applied remote config, by topic id.
 */
public interface TopicManager {
    void updateTopics(RemoteConfig config, Map<String, Case> cases);
}
