/*
 * Drives HomeKeyMonitor with ACTION_CLOSE_SYSTEM_DIALOGS broadcasts carrying different "reason"
 * extras and counts callback calls. A first "homekey" counts. An immediate "recentapps" does not.
 * "fs_gesture" 250 ms later counts, and "voiceinteraction" 250 ms after that does not.
 */
package com.bridazo.test.externalcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormerio.app.framework.AppFramework;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * HomeKeyMonitor through its setter (whose first use runs the class initializer that registers
 * the receiver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class HomeKeyMonitorTest {

    private void send(String reason) {
        // The reason travels as the "reason" extra; idling the main looper delivers the broadcast
        // to the receiver before the caller asserts.
        AppFramework.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeRecentsAndGestureReachCallbackWithDebounce() throws Exception {
        AtomicInteger presses = new AtomicInteger();
        HomeKeyMonitor.instance.setCallback(presses::incrementAndGet);
        // Resets the private static last-press time, so a press left by an earlier test cannot
        // debounce the first broadcast here.
        ReflectionHelpers.setStaticField(HomeKeyMonitor.class, "lastPressTime", -1L);
        try {
            send("homekey");
            assertEquals(1, presses.get());
            send("recentapps");
            assertEquals(1, presses.get());
            // Real sleep: the assertions expect the debounce window to be shorter than 250 ms.
            Thread.sleep(250);
            send("fs_gesture");
            assertEquals(2, presses.get());
            Thread.sleep(250);
            send("voiceinteraction");
            assertEquals(2, presses.get());
        } finally {
            // The monitor is a shared singleton, so the callback is cleared even on failure to
            // keep later tests from counting into this counter.
            HomeKeyMonitor.instance.setCallback(null);
        }
    }
}
