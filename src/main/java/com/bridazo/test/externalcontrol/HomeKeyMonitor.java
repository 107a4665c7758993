/*
 * Listens for the system broadcast sent when system dialogs close, and passes home-key,
 * recent-apps and gesture-navigation reasons to a single static callback. The static initializer
 * registers the receiver on the framework context, so listening starts the first time the class is
 * loaded and does not depend on the callback being set. setCallback replaces the one shared
 * callback for every caller. An event that arrives while no callback is set only updates the press
 * time.
 */
package com.bridazo.test.externalcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormerio.app.framework.AppFramework;

public final class HomeKeyMonitor {

    public static final HomeKeyMonitor instance;
    private static final String className;
    private static HomeKeyCallback callback;
    private static long lastPressTime;

    static {
        instance = new HomeKeyMonitor();
        className=HomeKeyMonitor.class.getSimpleName();
        // -1 makes the first event pass the 200 ms check, because the current time minus -1 is far
        // above 200.
        lastPressTime=-1;
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.setPriority(10000);
        AppFramework.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The reason extra may be null; the literal-first equals calls then simply fail to
                // match.
                String reason = intent.getStringExtra("reason");
                if ("recentapps".equals(reason) || "homekey".equals(reason) || "fs_gesture".equals(reason)) {
                    // Events arriving within 200 ms of the previous one are ignored
                    if (System.currentTimeMillis() > lastPressTime && System.currentTimeMillis() - lastPressTime < 200) {
                        // A suppressed event still moves the timestamp, so events arriving 100 ms
                        // apart in a steady burst are reported once, for the first event only.
                        lastPressTime = System.currentTimeMillis();
                        return;
                    }
                    lastPressTime = System.currentTimeMillis();
                    if (instance.getCallback() != null) {
                        HomeKeyCallback callback = instance.getCallback();
                        if (callback != null) {
                            callback.onHomeKeyPressed();
                        }
                    }
                }
            }
        }, intentFilter);

    }

    private HomeKeyMonitor() {
    }

    public final HomeKeyCallback getCallback() {
        return callback;
    }

    public final void setCallback(HomeKeyCallback callback) {
        HomeKeyMonitor.callback = callback;
    }

    public interface HomeKeyCallback {
        void onHomeKeyPressed();

    }


}
