/*
 * Keeps two lists: observers told once when markReady() is called, and RemoteConfigUpdaters that
 * receive every integer passed to dispatch(). Both lists are copy-on-write, so registering while a
 * loop is running does not disturb it.
 */
package net.vallara.autopilot.core.serviceManager.service.shared.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.autopilot.core.serviceManager.service.isolated.remote.update.RemoteConfigUpdater;

/**
 * Hands the refresh triggers (1001 start, 1005 scheduled check, ...) to the registered updaters,
 * and tells observers once the device is ready.
 */
public final class EventDispatcher {
    /**
     * A copy-on-write list lets observe() run while markReady() is iterating, without an error.
     */
    private final List<ServiceListener> observers = new CopyOnWriteArrayList<>();
    private final List<RemoteConfigUpdater> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean ready;

    public void observe(ServiceListener observer) {
        observers.add(observer);
    }

    public void addListener(RemoteConfigUpdater listener) {
        listeners.add(listener);
    }

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        // The flag is set before observers are called, and observers added afterwards are not
        // called back, so late callers should check isReady().
        ready = true;
        for (ServiceListener observer : observers) {
            observer.onDeviceReady();
        }
    }

    /**
     * dispatch() does not check the ready flag, so triggers reach the updaters even before
     * markReady().
     */
    public void dispatch(int event) {
        for (RemoteConfigUpdater listener : listeners) {
            listener.dispatch(event);
        }
    }
}
