/*
 * Receives system broadcasts and, by comparing the intent action, calls the matching handler on
 * the BatteryMonitor singleton; actions other than the two power ones fall through with no effect.
 */
package com.bridazo.test.module.batterymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes power connect and disconnect broadcasts on to BatteryMonitor.
 */
public class BatteryMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing with the constant first means an intent with a null action matches nothing
        // instead of throwing.
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            BatteryMonitor.getInstance().onPowerConnected();
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            BatteryMonitor.getInstance().onPowerDisconnected();
        }
    }
}
