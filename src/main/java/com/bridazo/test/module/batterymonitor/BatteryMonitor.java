/*
 * Creates one monitor lazily through a holder class; its constructor registers a receiver for the
 * charger being plugged in or unplugged. Both handlers log the event, then call the notification
 * helper's shouldShow. On platform versions below Android O (API 26), no receiver is registered.
 */
package com.bridazo.test.module.batterymonitor;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.oblario.coin.cn.main.notification.NotificationHelper;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;

public class BatteryMonitor {
    private BatteryMonitor() {
        registerPowerReceiver();
    }

    private void registerPowerReceiver() {
        // The method returns before registering, so on older versions the constructor leaves no
        // receiver in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        AppFramework.getContext().registerReceiver(new BatteryMonitorReceiver(), filter);
    }

    public static BatteryMonitor getInstance() {
        return SingletonHolder.instance;
    }

    public void onPowerConnected() {
        Logger.log("BATTERY_MONITOR", "batteryPowerConnected()");
        NotificationHelper.INSTANCE.shouldShow();
    }


    public void onPowerDisconnected() {
        Logger.log("BATTERY_MONITOR", "batteryPowerDisconnected()");
        NotificationHelper.INSTANCE.shouldShow();
    }

    /**
     * The holder is initialized only on the first getInstance call, so the constructor and its
     * registration run once, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final BatteryMonitor instance = new BatteryMonitor();
    }
}
