/*
 * Builds topic events after checking them against the topic's stored definition. populate looks up
 * the topic in topicRepository and its case record in caseStore, applies sampling, then calls
 * validateEvent. validateEvent logs the first rule a bad event breaks through ErrorLogger and
 * returns true to reject it. A passing event gets one property for its topic, its object id for
 * objects topics, and its parameters placed at the positions the topic's CaseParams give their
 * names.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.ServiceAccount;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.TopicRecord;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.EventProperty;
import net.vallara.autopilot.core.serviceManager.data.store.topic.CaseParams;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.sampling.SamplingChecker;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.utils.ErrorLogger;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.ValueUtils;

class TopicEventProcessor extends BaseEventProcessor {

    private final CaseStateStore topicRepository;
    private final ServiceEntry caseStore;
    private final SamplingChecker sampler;
    private final CaseStateStore topicMetaStore;

    /**
     * Event names accepted for any topic, without consulting topicMetaStore or the topic's event
     * names.
     */
    private static final List<String> RESERVED_TOPIC_EVENTS = Collections.unmodifiableList(Arrays.asList(
            "test", "test_sent"
    ));

    TopicEventProcessor(Context context, ServiceAccount account, ConfigProvider configProvider, DeviceInfoService deviceInfoProvider, SettingsStore eventStatusStore, CaseStateStore topicRepository, ServiceEntry caseStore, SamplingChecker sampler, CaseStateStore topicMetaStore) {
        super(context, account, configProvider, deviceInfoProvider, eventStatusStore);
        this.topicRepository = topicRepository;
        this.caseStore = caseStore;
        this.sampler = sampler;
        this.topicMetaStore = topicMetaStore;
    }

    /**
     * Returns true when the event must be rejected, after logging why; false means every check
     * passed. Checks stop at the first failure, in this order: topic id, event name (skipped for
     * reserved names), parameters, then object id against the topic kind.
     */
    private boolean validateEvent(String topicId, String eventId, Map<String, String> keyValue, String objectId, boolean isObjectsTopic, CaseParams caseParams) {
        if (TextUtils.isEmpty(topicId)) {
            ErrorLogger.logError(context, "EventLogger topic_id not found");
            return true;
        }
        if (!RESERVED_TOPIC_EVENTS.contains(eventId)) {
            EventItem topicMeta = topicMetaStore.getTopic(topicId);
            if (topicMeta == null) {
                ErrorLogger.logWarning(context, "EventLogger topicEventMeta is null");
                return true;
            }
            if (isEventMissingFromTopic(eventId, topicMeta)) {
                return true;
            }
        }

        boolean paramsInvalid = false;
        String paramName = "";
        // An event without parameters always passes. If the topic defines no CaseParams, any
        // parameter fails and all names are reported together. Example: keys {a, b} against params
        // defining only a report b.
        if (keyValue != null && keyValue.size() > 0) {
            if (caseParams != null) {
                // the first parameter that the topic does not define is reported
                for (String param : keyValue.keySet()) {
                    if (caseParams.indexOf(param) == -1) {
                        paramsInvalid = true;
                        paramName = param;
                        break;
                    }
                }
            } else {
                paramsInvalid = true;
                paramName = keyValue.keySet().toString();
            }
        }
        if (paramsInvalid) {
            ErrorLogger.logError(context, "logTopicEvent error: parameter/s '" + paramName + "' is not found in topic '" + topicId + "'.");
            return true;
        }

        // objects类型的case要使用AutopilotObject打点。
        if (isObjectsTopic && TextUtils.isEmpty(objectId)) {
            ErrorLogger.logError(context, "logTopicEvent error: topic event '" + eventId + "' in objects topic '" + topicId + "' should be logged by using AutopilotObject");
            return true;
        }

        // 非objects类型的case要使用非AutopilotObject打点。
        if (!isObjectsTopic && !TextUtils.isEmpty(objectId)) {
            ErrorLogger.logError(context, "logTopicEvent error: topic event '" + eventId + "' in topic '" + topicId + "' should not be logged by using AutopilotObject");
            return true;
        }

        return false;
    }

    /**
     * Returns true, after logging an error, when the event name is absent from the names listed in
     * the topic's metadata.
     */
    private boolean isEventMissingFromTopic(String eventId, EventItem topicMeta) {
        boolean wrong = !topicMeta.getEventNames().contains(eventId);
        if (wrong) {
            ErrorLogger.logError(context, "logTopicEvent error: topic event '" + eventId + "' is not found in topic '" + topicMeta.getId() + "'.");
        }
        return wrong;
    }

    @Override
    protected boolean populate(AutopilotEvent event, Event.EventBuilder eventBuilder) {
        String topicId = event.getTopicId();
        String eventId = event.getEventName();
        Map<String, String> params = event.getParams();
        String objectId = event.getObjectId();

        // topicRepository supplies the type and parameter definitions, and caseStore supplies the
        // case id; the event is dropped if either is missing.
        EventItem topic = topicRepository.getTopic(topicId);
        if (topic == null) {
            ErrorLogger.logError(context, "logTopicEvent error: topic '" + topicId + "' is not found.");
            return false;
        }
        TopicRecord topicRecord = caseStore.getRecord(topicId);
        if (topicRecord == null) {
            ErrorLogger.logError(context, "logTopicEvent error : PLEASE CALL (getString/getDouble/getBoolean/getMember/getResource) WITH topic '" + topicId + "'  FIRST!!!");
            return false;
        }
        // The event is dropped when the topic event is unsampled and the case id is empty or
        // no-sample; a sampled topic event passes even with an empty case id.
        if (!sampler.isSampledTopicEvent(topicId, eventId) && (TextUtils.isEmpty(topicRecord.getCaseId()) || ValueUtils.isNoSampleCase(topicRecord.getCaseId()))) {
            Logger.log("EventLogger ", "NoSampleUser does not upload app_event with empty case_id");
            return false;
        }
        String caseId = topicRecord.getCaseId();
        CaseType caseType = topic.getType();
        CaseParams caseParams = topic.getParams();
        boolean isObjectsTopic = caseType == CaseType.OBJECTS;

        if (validateEvent(topicId, eventId, params, objectId, isObjectsTopic, caseParams)) {
            return false;
        }

        eventBuilder.addProperty(new EventProperty(topicId, caseId, caseType.getValue()));
        if (isObjectsTopic) {
            eventBuilder.setObjectId(objectId);
        }
        // The builder gets the full list of parameter names, and each value is set at its name's
        // index. Names unknown to CaseParams are skipped here.
        if (params != null && params.size() > 0 && caseParams != null) {
            eventBuilder.setParamNames(caseParams.getParamNames());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                int index = caseParams.indexOf(entry.getKey());
                if (index != -1) {
                    eventBuilder.setParam(index, entry.getValue());
                }
            }
        }
        return true;
    }
}
