/*
 * Fills an occasion event with the case ids of the first occasion-constraint topic and the first
 * occasion-value topic. fillFromOccasion adds a property for each type whose topic record has a
 * non-empty case id, and reports whether that case id is sampled. populate keeps the event when
 * either type reported true or the user is sampled.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.ServiceAccount;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.TopicRecord;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.EventProperty;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.sampling.SamplingChecker;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.utils.ValueUtils;

public class OccasionEventProcessor extends BaseEventProcessor {

    private final ServiceEntry occasionRepository;
    private final CaseStateStore topicRepository;
    private final SamplingChecker sampler;

    OccasionEventProcessor(Context context, ServiceAccount account, ConfigProvider configProvider, DeviceInfoService deviceInfoProvider, SettingsStore eventStatusStore, ServiceEntry occasionRepository, CaseStateStore topicRepository, SamplingChecker sampler) {
        super(context, account, configProvider, deviceInfoProvider, eventStatusStore);
        this.occasionRepository = occasionRepository;
        this.topicRepository = topicRepository;
        this.sampler = sampler;
    }

    /**
     * Only the first topic of the given type is used. The property is added even for a no-sample
     * case id, but the method then returns false. It also returns false when no topic of that type
     * exists or its record has no case id.
     */
    private boolean fillFromOccasion(Event.EventBuilder eventBuilder, CaseType caseMgt) {
        List<EventItem> topics = topicRepository.getTopicsByType(caseMgt);
        if (topics.size() > 0) {
            String id = topics.get(0).getId();
            TopicRecord occasion = occasionRepository.getRecord(id);
            if (occasion != null && !TextUtils.isEmpty(occasion.getCaseId())) {
                eventBuilder.addProperty(new EventProperty(id, occasion.getCaseId(), caseMgt.getValue()));
                return !ValueUtils.isNoSampleCase(occasion.getCaseId());
            }
        }
        return false;
    }

    @Override
    protected boolean populate(AutopilotEvent event, Event.EventBuilder eventBuilder) {
        boolean isSampled = false;
        // Both calls run on every event, because the method call sits before the ||; example: a
        // no-sample constraint case and a normal value case give true and keep both properties.
        isSampled = fillFromOccasion(eventBuilder, CaseType.OCCASION_CONSTRAINT_MGT) || isSampled;
        isSampled = fillFromOccasion(eventBuilder, CaseType.OCCASION_VALUE_MGT) || isSampled;
        // If neither case was sampled, user-level sampling decides.
        return isSampled || sampler.isSampledUser();
    }
}
