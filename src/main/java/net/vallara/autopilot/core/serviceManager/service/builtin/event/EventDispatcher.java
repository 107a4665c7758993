/*
 * Keeps a duplicate-free list of listeners and calls each one with the background timestamp, in
 * the order they were added.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.autopilot.core.serviceManager.ManagedService;

/**
 * Fans app lifecycle events out to the SDK's listeners.
 */
public class EventDispatcher extends ManagedService {

    /**
     * The copy-on-write list lets listeners be added or removed, even from inside a callback,
     * while a dispatch loop iterates over its own snapshot.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void dispatchEnterBackground(long backgroundedAt) {
        for (EventListener listener : listeners) {
            listener.onEnterBackground(backgroundedAt);
        }
    }
}
