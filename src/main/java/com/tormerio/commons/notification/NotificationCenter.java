/*
 * Keeps a name-to-listeners registry under the class lock and delivers each notification to a
 * snapshot of that name's listeners. Registration changes during delivery therefore affect only
 * later sends.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.HSBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process notifications by name. Observers are called on the posting thread.
 */
public class NotificationCenter {

    private static final Map<String, List<NotificationListener>> observers = new HashMap<>();

    public static synchronized void addObserver(String name, NotificationListener listener) {
        List<NotificationListener> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        // Adding the same listener twice for a name is ignored; equality is by equals.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every name it observes.
     */
    public static synchronized void removeObserver(NotificationListener listener) {
        for (List<NotificationListener> list : observers.values()) {
            // Emptied lists stay in the map.
            list.remove(listener);
        }
    }

    public static void sendNotification(String name, HSBundle bundle) {
        List<NotificationListener> targets;
        synchronized (NotificationCenter.class) {
            List<NotificationListener> list = observers.get(name);
            // Copied under the lock so that listeners run without holding it and may add or remove
            // observers while being called.
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (NotificationListener listener : targets) {
            listener.onNotificationReceived(name, bundle);
        }
    }
}
