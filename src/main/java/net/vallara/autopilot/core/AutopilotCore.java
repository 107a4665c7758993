/*
 * Supplies the app-facing entry points. Each checks that a context is present before building a
 * store, event logger or user properties object around the subclass's context and CoreManager.
 */
package net.vallara.autopilot.core;

import android.content.Context;

import net.vallara.autopilot.AppEventLogger;
import net.vallara.autopilot.Store;
import net.vallara.autopilot.UserProperties;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.utils.Logger;

/**
 * The app-facing calls of the SDK. All of them need start() first.
 */
public abstract class AutopilotCore {

    protected abstract Context getContext();

    protected abstract CoreManager getCoreManager();

    /**
     * A null context marks the SDK as not started; each public call below fails fast with
     * IllegalStateException until a context is set.
     */
    protected void checkInitialized() {
        if (getContext() == null) {
            throw new IllegalStateException("Autopilot.start() must be called first");
        }
    }

    /**
     * The topic's values; getStore and getEntry are the same lookup.
     */
    public Store getTopic(String topicId) {
        checkInitialized();
        // A new object is built on every call.
        return new StoreImpl(getContext(), getCoreManager(), topicId);
    }

    public Store getStore(String key) {
        return getTopic(key);
    }

    public Store getEntry(String key) {
        return getTopic(key);
    }

    public AppEventLogger getEventLogger() {
        checkInitialized();
        final CoreManager coreManager = getCoreManager();
        return new AppEventLogger() {
            @Override
            public void logEvent(String eventName) {
                // Resolved at each logEvent, not when the logger is made. A service that appears
                // later is therefore used, and a missing one drops the event with a warning.
                EventLogService service = coreManager.getService(EventLogService.class);
                if (service == null) {
                    Logger.warn("Autopilot", "event logger not available, dropped " + eventName);
                    return;
                }
                service.getEventLogger().logEvent(AutopilotEvent.newAppEventBuilder(eventName).build());
            }
        };
    }

    public UserProperties getUserProperties() {
        checkInitialized();
        // A new object on each call, built on the context alone.
        return new SettingsImpl(getContext());
    }
}
