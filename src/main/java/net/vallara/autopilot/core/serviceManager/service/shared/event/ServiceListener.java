/*
 * Callback that EventDispatcher.markReady() calls on each registered observer.
 */
package net.vallara.autopilot.core.serviceManager.service.shared.event;

public interface ServiceListener {
    void onDeviceReady();
}
