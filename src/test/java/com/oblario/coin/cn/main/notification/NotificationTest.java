/*
 * Tests NotificationHelper's gates for the red-package notification window, and
 * NotificationActivity's countdown, close and click handling. gate calls shouldShow and returns
 * its last log line, so eachGateStopsTheWindow closes one more gate at a time and expects that
 * gate's message. The messages show the order the checks run: login, daily launch, today's click,
 * close count, daily cap, then interval. Counters and times live in the FILE preferences, and
 * newProcess resets the activity's static timestamps so windows can be opened one after another.
 */
package com.oblario.coin.cn.main.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.main.login.LaunchActivity;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.selvivo.util.Preferences;
import com.vioet.leo.coin.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String FILE = "pref_file_red_package_notification";

    /** The last line shouldShow logs: a gate's message, or the close count when every gate passes. */
    private static String gate() {
        // The log is cleared first so old lines are not read. The last entry is taken because
        // shouldShow may log more than one line under the tag.
        ShadowLog.clear();
        NotificationHelper.INSTANCE.shouldShow();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NotificationHelper.TAG");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void eachGateStopsTheWindow() {
        // After a fresh login with nothing recorded, every gate passes and the last line reports a
        // close count of 0.
        FlowerUserManager.INSTANCE.login("player", "secret", false, null);
        assertEquals("user already close times : 0", gate());

        // Two shows set the count to 2 and the last show time to now, so the interval gate is the
        // first to fail.
        NotificationHelper.INSTANCE.recordShow("");
        NotificationHelper.INSTANCE.recordShow("");
        assertEquals(2, Preferences.get(FILE).getInt("pref_key_show_count", 0));
        assertEquals("notification_interval_hour not valid", gate());
        // 5 h later the daily cap of 2 (autopilot_config.json) stops it
        Preferences.get(FILE).putLong("pref_key_last_show_time_long", System.currentTimeMillis() - 5 * 3600 * 1000L);
        assertEquals("max_daily_notification_numbers not valid", gate());

        // Three closes reach the close limit, and its message replaces the daily-cap one.
        for (int i = 0; i < 3; i++) {
            NotificationHelper.INSTANCE.recordClose("");
        }
        assertEquals("user already close 3 times", gate());

        // A click resets the close count to 0 but records the day's click, which then blocks.
        NotificationHelper.INSTANCE.recordClick("");
        assertEquals(0, Preferences.get(FILE).getInt("pref_key_close_count", 0));
        assertEquals("today already clicked", gate());

        // A daily_active action blocks for the rest of the day.
        ActionManager.INSTANCE.performAction("daily_active");
        assertEquals("today already launched", gate());

        FlowerUserManager.INSTANCE.logout();
        // With every other gate closed, logging out still changes the message, so the login check
        // runs first.
        assertEquals("user is not logged in", gate());
    }

    /** The 15 s guard counts wall-clock time, which the looper does not move: start as a new process does. */
    private static void newProcess() throws Exception {
        // Sets both private static long fields to -1 through reflection, so the activity sees no
        // earlier window when it checks its 15 s guard.
        for (String name : new String[]{"lastCreateTime", "lastFinishTime"}) {
            Field field = NotificationActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, -1L);
        }
    }

    private static NotificationActivity open(String tag) {
        // The extra_withdraw_tag value picks the title: "withdraw" gives the withdraw title and ""
        // gives the red-package title.
        return Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("extra_withdraw_tag", tag)).setup().get();
    }

    @Test
    public void windowCountsDownClosesAndOpensTheApp() throws Exception {
        newProcess();
        NotificationActivity window = open("withdraw");
        assertTrue(window.findViewById(R.id.bg) != null);
        assertEquals(window.getString(com.ixvirel.coin.cn.R.string.notification_title_withdraw),
                ((TextView) window.findViewById(androidx.core.R.id.title)).getText().toString());
        // The countdown starts at 5s, reads 3s after 2 s of looper time, and after 5 more seconds
        // passes zero and finishes the window.
        assertEquals("5s", ((TextView) window.findViewById(R.id.count_down)).getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("3s", ((TextView) window.findViewById(R.id.count_down)).getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(window.isFinishing());

        // within 15 s of the last one a window closes at once
        assertTrue(open("").isFinishing());

        newProcess();
        NotificationActivity second = open("");
        assertFalse(second.isFinishing());
        assertEquals(window.getString(com.ixvirel.coin.cn.R.string.notification_title_red_package),
                ((TextView) second.findViewById(androidx.core.R.id.title)).getText().toString());
        // Clicking the view opens LaunchActivity and stores a click date.
        second.findViewById(R.id.view).performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.get(FILE).getLong("pref_key_click_date", 0L) > 0);

        newProcess();
        NotificationActivity third = open("");
        // Tapping the background closes the window and adds one to the close count.
        third.findViewById(R.id.bg).performClick();
        assertTrue(third.isFinishing());
        assertEquals(1, Preferences.get(FILE).getInt("pref_key_close_count", 0));
    }
}
