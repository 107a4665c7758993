/*
 * Wires the isolated side's config pipeline at startup and runs its steps once, in a fixed order.
 * It fetches each service and module it needs and fails init if any of them is missing. A shared
 * ConfigCallback forwards each config change to the UpdateService modules and then to the sampler;
 * the case handlers, the updater, the upgrade, the event sync and the test-event sender all
 * receive it. After the steps finish, the dispatcher is marked ready and event 1001 is dispatched.
 * onStop stops the updater.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.components.cases.store.LocalCaseStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.services.upload.CaseUploader;
import net.vallara.autopilot.core.serviceManager.components.topic.dispatch.CaseDispatcher;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.remote.RemoteCaseStore;
import net.vallara.autopilot.core.serviceManager.data.local.sync.CaseSyncer;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.service.builtin.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.auxiliary.AuxiliaryService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.sync.EventSynchronizer;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.sync.TopicEventSender;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.remote.update.DefaultTopicManager;
import net.vallara.autopilot.core.serviceManager.service.isolated.remote.update.RemoteConfigUpdater;
import net.vallara.autopilot.core.serviceManager.service.isolated.sampling.SamplingChecker;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.core.serviceManager.service.moduleRegistry.UpdateService;
import net.vallara.autopilot.core.serviceManager.service.shared.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.shared.user.UserState;

/**
 * Builds the config services of the isolated side when it starts, and runs them in order: the
 * legacy upgrade, the record sync, the test cases, then the start trigger (1001) of the remote
 * config. Config changes go to the modules of UpdateService and to the sampler.
 */
public class ConfigSyncService extends ManagedService {

    /**
     * Owned here and passed to the updater; it receives event 1001 only after every startup step
     * in init has run.
     */
    private final EventDispatcher dispatcher = new EventDispatcher();
    private RemoteConfigUpdater updater;
    // The legacy events are read from a store apart from the live one that they move into; it
    // stays open with the service.
    private final EventStore legacyEvents = new EventStore("autopilot_legacy_events.db");

    @Override
    protected boolean init() {
        AuxiliaryService auxiliary = getService(AuxiliaryService.class);
        TopicConfigService topicConfig = getService(TopicConfigService.class);
        EventLogService eventLog = getService(EventLogService.class);
        final UpdateService modules = getModule(UpdateService.class);
        CaseStateStore topics = getService(CaseStateStore.class);
        TopicService topicService = getModule(TopicService.class);
        ServiceEntry records = getService(ServiceEntry.class);
        EventStore eventStore = getModule(EventStore.class);
        CaseUploader uploader = getModule(CaseUploader.class);
        DeviceInfoService deviceInfo = getService(DeviceInfoService.class);
        ConfigService configService = getService(ConfigService.class);
        // All eleven dependencies are checked before any is used, so with a partial setup nothing
        // is registered, upgraded or sent.
        if (auxiliary == null || topicConfig == null || eventLog == null || modules == null || topics == null || topicService == null
                || records == null || eventStore == null || uploader == null || deviceInfo == null || configService == null) {
            return false;
        }
        final SamplingChecker sampler = auxiliary.getSamplingChecker();
        // One callback instance is shared by every step below, so a config change from any of them
        // reaches the modules first and the sampler second.
        ConfigCallback callback = new ConfigCallback() {
            @Override
            public void onConfigChanged(ServiceConfig config) {
                modules.onConfigChanged(config);
                sampler.onConfigChanged(config);
            }
        };
        SettingsStore settings = auxiliary.getSettingsStore();
        // The local and remote case handlers share the callback, the case state store, the topic
        // service and the uploader. Both are handed to the upgrade and to the event sync.
        CaseDispatcher localCases = new CaseDispatcher(callback, topics, topicService, uploader);
        RemoteCaseStore remoteCases = new RemoteCaseStore(callback, topics, topicService, uploader);

        updater = new RemoteConfigUpdater(context, callback, new DefaultTopicManager(records), eventLog.getEventLogger(),
                auxiliary.getDeviceInfoStore(), topics, topicConfig.getAppConfig(), topicService, topicConfig, dispatcher,
                settings, new CasePolicy(context));
        // The updater is registered before any of the upgrade, sync or test-event steps run.
        updater.register();

        // The legacy store is started here, right before the upgrade that is given it.
        legacyEvents.start(context, null);
        // Runs before the SDK version is saved below. Any last SDK version it reads from settings
        // is therefore still the one from the previous run.
        new CompatUpgradeService(context, records, auxiliary.getRemoteConfigStore(), callback, settings, new LocalCaseStore(context),
                localCases, remoteCases, legacyEvents, new CaseSyncer(eventStore), topics, uploader).runUpgrade();
        // Saved only after the upgrade, so the next start sees the current version as the last
        // one.
        settings.edit().setLastSdkVersion(configService.getSdkVersion()).apply();
        // The event sync runs after the upgrade. It works with the user state from device info and
        // with the same record store and case handlers that the upgrade used.
        new EventSynchronizer(settings, new UserState(deviceInfo), localCases, remoteCases, auxiliary.getRemoteConfigStore(),
                topics, topicService, callback).syncEvents();
        // Test events go out through the event logger and the uploader once the sync is done.
        new TopicEventSender(context, settings, eventLog.getEventLogger(), uploader, auxiliary.getRemoteConfigStore(), callback)
                .sendTestEvents();

        // Comes after every startup step and just before the 1001 dispatch.
        dispatcher.markReady();
        dispatcher.dispatch(1001);
        return true;
    }

    @Override
    protected void onStop() {
        // Stops the updater that init created and registered.
        updater.stop();
    }
}
