/*
 * Builds the properties of an app event from the case stored under the event's name.
 * loadCaseParams finds the case record by event name, resolves its topic ids to topic records and
 * keeps topic-to-case-id pairs. populate turns each pair into an EventProperty carrying the
 * topic's type. Sampling decides which pairs survive: a sampled event name keeps every pair,
 * otherwise only pairs whose case id is not a no-sample case. A missing case record, or an
 * unsampled event left with no properties, makes populate return false, so
 * BaseEventProcessor.buildEvent yields null and nothing is sent.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.ServiceAccount;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.TopicRecord;
import net.vallara.autopilot.core.serviceManager.data.store.cases.CaseRecord;
import net.vallara.autopilot.core.serviceManager.data.store.cases.CaseRepository;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.EventProperty;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.sampling.SamplingChecker;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.utils.ErrorLogger;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.ValueUtils;

class AppEventProcessor extends BaseEventProcessor {

    private final CaseStateStore topicRepository;
    private final CaseRepository caseRepository;
    private final SamplingChecker sampler;
    /**
     * Resolves the topic ids listed in a case record to TopicRecords, whose case ids become the
     * property values.
     */
    private final ServiceEntry caseStore;

    AppEventProcessor(Context context, ServiceAccount account, ConfigProvider configProvider, DeviceInfoService deviceInfoProvider, SettingsStore eventStatusStore, CaseStateStore topicRepository, CaseRepository caseRepository, SamplingChecker sampler, ServiceEntry caseStore) {
        super(context, account, configProvider, deviceInfoProvider, eventStatusStore);
        this.topicRepository = topicRepository;
        this.caseRepository = caseRepository;
        this.sampler = sampler;
        this.caseStore = caseStore;
    }

    /**
     * Returns null only when no case record exists for the event name; a record whose topics all
     * lack a case id yields an empty map, which populate still processes. Topics with an empty
     * case id are dropped, and a topic id listed twice collapses into one map key, with the later
     * record's case id winning.
     */
    private Map<String, String> loadCaseParams(String eventName) {
        CaseRecord caseFromDatabase = caseRepository.findByEventName(eventName);
        if (caseFromDatabase == null) {
            return null;
        }

        List<String> topicIds = caseFromDatabase.getTopicIds();
        List<TopicRecord> topics = caseStore.getRecords(topicIds);

        Map<String, String> params = new HashMap<>();
        for (TopicRecord topic : topics) {
            if (!TextUtils.isEmpty(topic.getCaseId())) {
                params.put(topic.getTopicId(), topic.getCaseId());
            }
        }
        return params;
    }

    @Override
    protected boolean populate(AutopilotEvent event, Event.EventBuilder eventBuilder) {
        String eventName = event.getEventName();
        boolean isSampled = sampler.isSampledEvent(eventName);

        // Null and empty differ here: null rejects the event at once, while an empty map still
        // reaches the sampling check below.
        Map<String, String> topicIds = loadCaseParams(eventName);
        if (topicIds == null){
            return false;
        }

        List<EventProperty> params = new ArrayList<>();
        for (Map.Entry<String, String> entry : topicIds.entrySet()) {
            String id = entry.getKey();
            String caseType = "";
            String caseId = entry.getValue();
            // A topic missing from topicRepository only logs a warning; its property is still
            // built, with an empty case type.
            EventItem topic = topicRepository.getTopic(entry.getKey());
            if (topic == null) {
                ErrorLogger.logWarning(context, "EventLogger process event current case contains archived topic, topicId = " + entry.getKey());
            } else {
                caseType = topic.getType().getValue();
            }
            EventProperty eventParam = new EventProperty(id, caseId, caseType);
            // Example: for an unsampled event with case ids A (normal) and B (no-sample), only A's
            // property is kept; a sampled event keeps both.
            if (isSampled || !ValueUtils.isNoSampleCase(caseId)) {
                if (!params.contains(eventParam)) {
                    params.add(eventParam);
                }
            }
        }
        // A sampled event is uploaded even with no properties, while an unsampled one needs at
        // least one kept case.
        if (params.size() == 0 && !isSampled) {
            Logger.log("EventLogger ", "NoSampleUser does not upload app_event with empty cases");
            return false;
        }

        eventBuilder.setProperties(params);
        return true;
    }

}
