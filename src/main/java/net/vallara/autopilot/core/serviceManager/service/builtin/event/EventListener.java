/*
 * A callback told the time the app went to the background.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.event;

public interface EventListener {
    void onEnterBackground(long backgroundedAt);
}
