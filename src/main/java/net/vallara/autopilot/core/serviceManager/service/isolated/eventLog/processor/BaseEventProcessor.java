/*
 * Holds the steps shared by every event type. buildEvent reads the config state and starts an
 * Event builder with device info, session id, config version, value, send-immediately flag, ad
 * network and occasion type. It then hands the builder to the subclass's populate. Only when
 * populate returns true is the event logged for debugging and built; otherwise buildEvent returns
 * null, which callers treat as a dropped event.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor;

import android.content.Context;
import android.text.TextUtils;

import net.vallara.autopilot.core.serviceManager.ServiceAccount;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigState;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.utils.Logger;

/**
 * Builds an upload event from an {@link AutopilotEvent}; subclasses fill in the type specific data.
 */
abstract class BaseEventProcessor {

    private final ServiceAccount account;
    /**
     * Protected so subclasses can pass it to ErrorLogger when they reject an event.
     */
    protected final Context context;
    private final ConfigProvider configProvider;
    private final DeviceInfoService deviceInfoProvider;
    private final SettingsStore eventStatusStore;


    BaseEventProcessor(Context context, ServiceAccount account, ConfigProvider configProvider, DeviceInfoService deviceInfoProvider, SettingsStore eventStatusStore) {
        this.account = account;
        this.context = context;
        this.configProvider = configProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.eventStatusStore = eventStatusStore;
    }

    /**
     * Adds type-specific data to the builder and returns whether the event is kept; false discards
     * everything already set on the builder.
     */
    protected abstract boolean populate(AutopilotEvent event, Event.EventBuilder eventBuilder);

    /**
     * Builds the summary string only when Logger is enabled, so the string work is skipped
     * otherwise. The account id appears only for a non-default account, and the object id only
     * when a topic id is also present.
     */
    private void logEvent(AutopilotEvent event) {
        if (Logger.isEnabled()) {
            StringBuilder message = new StringBuilder();
            if (!account.equals(ServiceAccount.DEFAULT)) {
                message.append("accountId = '").append(account.getAccountId()).append("', ");
            }
            if (!TextUtils.isEmpty(event.getTopicId())) {
                message.append("topicID = '").append(event.getTopicId()).append("', ");
                if (!TextUtils.isEmpty(event.getObjectId())) {
                    message.append("objectID = '").append(event.getObjectId()).append("', ");
                }
            }
            message.append("eventName = '").append(event.getEventName()).append("'");
            if (event.getEventValue() != null) {
                message.append(", value = '").append(event.getEventValue()).append("'");
            }
            if (event.getParams() != null && event.getParams().size() > 0) {
                message.append(", parameters = '").append(event.getParams().toString()).append("'");
            }
            Logger.log("Autopilot-Event", message.toString());
        }
    }

    Event buildEvent(AutopilotEvent event) {
        ConfigState configState = configProvider.getConfigState();

        String eventName = event.getEventName();
        // The argument is the event's isObjects value, so this decision depends on both the config
        // state and whether the event comes from an object.
        boolean sendImmediately = configState.shouldSendImmediately(event.isObjects());
        Event.EventBuilder eventBuilder = Event.builder(context, eventName, event.getEventType());
        eventBuilder.setDeviceInfo(deviceInfoProvider.getDeviceInfo())
                .setSessionId(eventStatusStore.getSessionId())
                .setConfigVersion(configState.getConfigVersion())
                .setValue(event.getEventValue())
                .setSendImmediately(sendImmediately)
                .setAdNetwork(event.getAdNetwork())
                .setOccasionType(event.getOccasionType());

        // Logging follows populate, so rejected events leave no debug line.
        if (populate(event, eventBuilder)) {
            logEvent(event);
            return eventBuilder.build();
        }
        return null;
    }
}
