/*
 * Serves as the entry point for logging. logEvent checks the config and status stores, then routes
 * each AutopilotEvent by event type to the app, topic or occasion processor, all built over the
 * same config, device and settings stores. A built event is either uploaded through caseSyncer or
 * saved to eventStore, as decided by the config state. App close events are handled specially:
 * "fake_main_app_close" is built as "main_app_close" and parked as JSON in the settings store. The
 * constructor saves any parked close event on a background thread.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.serviceManager.ServiceAccount;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.data.local.sync.CaseSyncer;
import net.vallara.autopilot.core.serviceManager.data.store.cases.CaseRepository;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.common.status.StatusStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.sampling.SamplingChecker;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigState;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;

/**
 * Routes each event by type to its processor. The result is then either uploaded at once through
 * caseSyncer or saved through eventStore.
 */
public final class EventLogger {

    private final Context context;
    private final EventStore eventStore;
    private final CaseSyncer caseSyncer;
    private final ConfigProvider configProvider;
    private final SettingsStore eventStatusStore;
    private final StatusStore statusStore;
    private final DeviceInfoService deviceInfoProvider;

    /**
     * Each processor is created once in the constructor and keeps the account and stores passed to
     * it.
     */
    private final AppEventProcessor appProcessor;
    private final TopicEventProcessor topicProcessor;
    private final OccasionEventProcessor occasionProcessor;

    public EventLogger(Context context, ServiceAccount account, EventStore eventStore, CaseSyncer caseSyncer, ConfigProvider configProvider, DeviceInfoService deviceInfoProvider, SettingsStore eventStatusStore, StatusStore statusStore, CaseStateStore topicRepository, CaseRepository caseRepository, SamplingChecker sampler, ServiceEntry
            caseStore, CaseStateStore topicMetaStore) {
        this.context = context;
        this.caseSyncer = caseSyncer;

        this.appProcessor = new AppEventProcessor(context, account, configProvider, deviceInfoProvider, eventStatusStore, topicRepository, caseRepository, sampler, caseStore);
        this.topicProcessor = new TopicEventProcessor(context, account, configProvider, deviceInfoProvider, eventStatusStore, topicRepository, caseStore, sampler, topicMetaStore);
        this.occasionProcessor = new OccasionEventProcessor(context, account, configProvider, deviceInfoProvider, eventStatusStore, caseStore, topicRepository, sampler);

        this.eventStore = eventStore;
        this.configProvider = configProvider;
        this.eventStatusStore = eventStatusStore;
        this.statusStore = statusStore;
        this.deviceInfoProvider = deviceInfoProvider;

        // Runs through AsyncRunner rather than on the caller's thread. The pending value is
        // cleared only after the save call, so an exception from save leaves it in place.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                String value = EventLogger.this.eventStatusStore.getPendingCloseEvent();
                if (!TextUtils.isEmpty(value)) {
                    ConfigState state = EventLogger.this.configProvider.getConfigState();
                    // The parked JSON is turned back into an Event, with both numeric arguments 0
                    // and the non-object send-immediately decision. It goes straight to eventStore
                    // and never through dispatch or caseSyncer.
                    EventLogger.this.eventStore.save(Event.create(EventLogger.this.context, value, 0, 0, state.shouldSendImmediately(false), state.getConfigVersion()));
                    EventLogger.this.eventStatusStore.edit().setPendingCloseEvent(null).apply();
                }
            }
        });
    }

    /**
     * Logs "active" at most once while the settings store's active-logged flag stays set. The flag
     * is set after handleAppEvent returns, whether or not the app processor built an event.
     */
    private void logAppActive() {
        if (!eventStatusStore.isActiveLogged()) {
            handleAppEvent(AutopilotEvent.newAppEventBuilder("active").build());
            eventStatusStore.edit().markActiveLogged().apply();
        }
    }

    /**
     * The event's own flag, already derived from the config state in buildEvent, is passed through
     * the config state again to choose between immediate upload and local storage.
     */
    private void dispatch(Event event) {
        if (event == null) {
            return;
        }
        if (configProvider.getConfigState().shouldSendImmediately(event.isSendImmediately())) {
            caseSyncer.upload(event);
        } else {
            eventStore.save(event);
        }
    }

    private void handleAppEvent(AutopilotEvent event) {
        // A fake close is never dispatched. It is rebuilt as "main_app_close" with the same value
        // and stored as JSON, replacing any earlier pending close.
        if ("fake_main_app_close".equals(event.getEventName())) {
            Event appEvent = appProcessor.buildEvent(AutopilotEvent.newAppEventBuilder("main_app_close").setValue(event.getEventValue()).build());
            if (appEvent != null) {
                eventStatusStore.edit().setPendingCloseEvent(appEvent.toJson()).apply();
            }
            return;
        }
        Event appEvent = appProcessor.buildEvent(event);
        if (appEvent != null) {
            dispatch(appEvent);
        }
        // A real close supersedes any parked one, so the pending JSON is cleared even when the app
        // processor rejected the event.
        if ("main_app_close".equals(event.getEventName())) {
            eventStatusStore.edit().setPendingCloseEvent(null).apply();
        }
    }

    private void handleTopicEvent(AutopilotEvent event) {
        Event topicEvent = topicProcessor.buildEvent(event);
        if (topicEvent != null) {
            dispatch(topicEvent);
        }
    }

    private void handleOccasionEvent(AutopilotEvent event) {
        Event occasionEvent = occasionProcessor.buildEvent(event);
        if (occasionEvent != null) {
            dispatch(occasionEvent);
        }
    }

    /**
     * While mode is 2, config is disabled, or the status store is stopped, no event is logged and
     * both caseSyncer queues are cleared on every call.
     */
    public void logEvent(AutopilotEvent event) {
        ConfigState configState = configProvider.getConfigState();
        if (configState.getMode() == 2 || configState.isDisabled() || statusStore.isStopped()) {
            caseSyncer.clear(true);
            caseSyncer.clear(false);
            return;
        }

        // Event types other than 0, 1 and 2 match no case and are dropped without a message.
        switch (event.getEventType()) {
            case 0:
                // An explicit "active" event goes only through logAppActive, so it is deduplicated
                // rather than sent on every call.
                if (TextUtils.equals(event.getEventName(), "active")) {
                    logAppActive();
                    return;
                }
                // When the device info service reports active-on-remote-config, a
                // "get_remote_config" event first triggers the once-only "active" event and is
                // then logged itself.
                if (deviceInfoProvider.isActiveOnRemoteConfig()) {
                    if (TextUtils.equals(event.getEventName(), "get_remote_config") || TextUtils.equals(event.getEventName(), "get_remote_config")) {
                        logAppActive();
                    }
                }
                handleAppEvent(event);
                break;

            case 1:
                handleTopicEvent(event);
                break;

            case 2:
                handleOccasionEvent(event);
                break;
        }
    }

    /**
     * One app event per renamed case, carrying the old and the new name.
     */
    public void logRenamed(Map<String, String> renamed) {
        // Each entry goes through logEvent, so the disabled and stopped checks apply to every
        // entry; an empty map logs nothing.
        for (Map.Entry<String, String> entry : renamed.entrySet()) {
            Map<String, String> params = new HashMap<>();
            params.put("old_name", entry.getKey());
            params.put("new_name", entry.getValue());
            logEvent(AutopilotEvent.newAppEventBuilder("case_renamed").setParams(params).build());
        }
    }

    /**
     * A remote config from a new source was applied: logged as "get_remote_config".
     */
    public void logSourceUpdated(String sourceId) {
        logEvent(AutopilotEvent.newAppEventBuilder("get_remote_config").build());
    }
}
