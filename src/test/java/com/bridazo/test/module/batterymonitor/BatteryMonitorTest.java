package com.bridazo.test.module.batterymonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormerio.app.framework.AppFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Power connect and disconnect broadcasts reach BatteryMonitor through BatteryMonitorReceiver,
 * which then asks NotificationHelper whether to show the reward window (the app's own
 * Application, which starts Autopilot).
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    private List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void powerBroadcastsReachMonitorAndNotificationCheck() {
        BatteryMonitor.getInstance();
        AppFramework.getContext().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppFramework.getContext().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("batteryPowerConnected()", "batteryPowerDisconnected()"), messages("BATTERY_MONITOR"));
        // no user is logged in, so the check stops at its first gate each time
        assertEquals(2, Collections.frequency(messages("NotificationHelper.TAG"), "user is not logged in"));
    }
}
