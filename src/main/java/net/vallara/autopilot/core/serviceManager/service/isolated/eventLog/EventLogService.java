/*
 * Builds the single EventLogger in init() by fetching the services and the EventStore module it
 * needs and wiring them together. The logger is only created when every dependency is present, and
 * getEventLogger() returns whatever init() left, which is null after a failed init.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.ServiceAccount;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.data.local.sync.CaseSyncer;
import net.vallara.autopilot.core.serviceManager.data.store.cases.CaseRepository;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.common.status.StatusStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.auxiliary.AuxiliaryService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor.EventLogger;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;

/**
 * Builds the event logger of the isolated side over the SDK's stores.
 */
public class EventLogService extends ManagedService {

    /**
     * This is null until init() succeeds and stays null if init() returns false.
     */
    private EventLogger eventLogger;

    @Override
    protected boolean init() {
        AuxiliaryService auxiliary = getService(AuxiliaryService.class);
        TopicConfigService topicConfig = getService(TopicConfigService.class);
        EventStore eventStore = getModule(EventStore.class);
        DeviceInfoService deviceInfo = getService(DeviceInfoService.class);
        CaseStateStore topics = getService(CaseStateStore.class);
        ServiceEntry records = getService(ServiceEntry.class);
        // Any one missing dependency makes init() return false before a logger is built, so no
        // logger is ever made with only some of its collaborators.
        if (auxiliary == null || topicConfig == null || eventStore == null || deviceInfo == null || topics == null || records == null) {
            return false;
        }
        // The same EventStore backs both the logger and its CaseSyncer, and the same
        // CaseStateStore is passed directly and also wrapped in a CaseRepository. So every
        // collaborator here works on shared stores rather than separate copies.
        eventLogger = new EventLogger(context, ServiceAccount.DEFAULT, eventStore, new CaseSyncer(eventStore), topicConfig,
                deviceInfo, auxiliary.getSettingsStore(), new StatusStore(deviceInfo), topics, new CaseRepository(topics),
                auxiliary.getSamplingChecker(), records, topics);
        return true;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }
}
