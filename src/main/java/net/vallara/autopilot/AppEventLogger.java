package net.vallara.autopilot;

/**
 * Logs app events (event type 0) by name.
 */
public interface AppEventLogger {
    void logEvent(String eventName);
}
