/*
 * Mirrors CaseDispatcher for every topic type except LOCAL_LIFE_TIME. Cases given to save() go to
 * the callback as a pending-only config, and triggered topics have their stored cases queued with
 * the uploader.
 */
package net.vallara.autopilot.core.serviceManager.components.topic.remote;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.services.upload.CaseUploader;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

/**
 * The remote cases: those of every topic but the local life-time ones. Saved ones are handed out
 * as pending.
 */
public final class RemoteCaseStore {
    private final ConfigCallback callback;
    private final CaseStateStore topics;
    private final TopicService topicService;
    private final CaseUploader uploader;

    public RemoteCaseStore(ConfigCallback callback, CaseStateStore topics, TopicService topicService, CaseUploader uploader) {
        this.callback = callback;
        this.topics = topics;
        this.topicService = topicService;
        this.uploader = uploader;
    }

    public void save(List<Case> cases) {
        // Each call builds a new config with only its pending list set; in TopicService, pending
        // cases overwrite a topic's entry just as added ones do.
        callback.onConfigChanged(new ServiceConfig.Builder().setPending(cases).build());
    }

    /**
     * Reports the current cases of the triggered remote topics.
     */
    public void onEventsTriggered(List<String> names) {
        List<Case> cases = new ArrayList<>();
        for (String name : names) {
            EventItem item = topics.getEvent(name);
            Case aCase = topicService.getCase(name);
            // The type test is the inverse of CaseDispatcher's, so a topic passes one of the two
            // and never both. A topic with no type or an unknown type passes here, because
            // EventItem reports it as LIFE_TIME.
            if (item != null && item.getType() != CaseType.LOCAL_LIFE_TIME && aCase != null) {
                cases.add(aCase);
            }
        }
        uploader.upload(cases);
    }
}
