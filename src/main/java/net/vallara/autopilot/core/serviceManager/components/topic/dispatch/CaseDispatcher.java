/*
 * Works on topics of type LOCAL_LIFE_TIME. It looks up their stored cases in TopicService, pushes
 * new cases to the callback as an added-only config, and queues the stored cases of triggered
 * topics with the uploader.
 */
package net.vallara.autopilot.core.serviceManager.components.topic.dispatch;

import android.text.TextUtils;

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
 * The local cases: those of the local life-time topics. New ones are handed out as added.
 */
public final class CaseDispatcher {
    private final ConfigCallback callback;
    private final CaseStateStore topics;
    private final TopicService topicService;
    private final CaseUploader uploader;

    public CaseDispatcher(ConfigCallback callback, CaseStateStore topics, TopicService topicService, CaseUploader uploader) {
        this.callback = callback;
        this.topics = topics;
        this.topicService = topicService;
        this.uploader = uploader;
    }

    /**
     * The current case of a local topic with this case id, or null.
     */
    public Case getCase(String caseId) {
        // Walks the local topics in the order CaseStateStore returns them and returns the first
        // whose stored case has this case id; an empty or null case id matches nothing.
        for (EventItem item : topics.getEvents(CaseType.LOCAL_LIFE_TIME)) {
            Case aCase = topicService.getCase(item.getId());
            if (aCase != null && !TextUtils.isEmpty(caseId) && caseId.equals(aCase.getCaseId())) {
                return aCase;
            }
        }
        return null;
    }

    public void dispatch(List<Case> cases) {
        // Each call builds a new config with only its added list set.
        callback.onConfigChanged(new ServiceConfig.Builder().setAdded(cases).build());
    }

    /**
     * Reports the current cases of the triggered local topics.
     */
    public void onEventsTriggered(List<String> names) {
        List<Case> cases = new ArrayList<>();
        // Each name is used both as the event name for the topic lookup and as the topic id for
        // the case lookup. Unknown names, other types and topics without a case are skipped, and
        // duplicate names are queued twice.
        for (String name : names) {
            EventItem item = topics.getEvent(name);
            Case aCase = topicService.getCase(name);
            if (item != null && item.getType() == CaseType.LOCAL_LIFE_TIME && aCase != null) {
                cases.add(aCase);
            }
        }
        // Called even when nothing matched, in which case it passes an empty list.
        uploader.upload(cases);
    }
}
