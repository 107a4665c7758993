/*
 * Runs the app's real Application under Robolectric and checks effects seen from outside: the
 * window flags and display density of LoginActivity, and analytics events that end up in
 * EventDatabase. Events are read back by name after advance() has run both the main looper and the
 * analytics handler threads.
 */
package com.oblario.coin.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brinotor.dataanalytics.db.EventDatabase;
import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.main.login.LoginActivity;
import com.tormerio.app.framework.AppFramework;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowerApplicationTest {

    private static List<String> eventNames() throws Exception {
        List<String> names = new ArrayList<>();
        // Rows come back in insertion order by _id, and the try block closes the cursor.
        try (Cursor cursor = new EventDatabase(AppFramework.getContext()).query(null, null, null, "_id ASC", null)) {
            while (cursor.moveToNext()) {
                names.add(new JSONObject(cursor.getString(cursor.getColumnIndex("event"))).getString("event_name"));
            }
        }
        return names;
    }

    /** Runs the main looper, then what the analytics threads have queued. */
    private static void advance(Duration duration) {
        // Main-looper tasks due within the duration run first, so work they hand to the analytics
        // threads is queued before those threads are idled.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        // The client thread is idled before the other one, so anything it passes on runs in the
        // same call; threads with other names, or not alive, are skipped.
        for (String name : new String[]{"dataanalytics_client", "dataanalytics"}) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HandlerThread && name.equals(thread.getName()) && thread.isAlive()) {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                }
            }
        }
    }

    @Test
    public void ownActivitiesRunFullScreenAtTheDesignWidth() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FlowerApplication);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The density is expected to scale the screen to a 360-unit width: for a screen 1080
        // pixels wide, xdpi is 1080 × 72 / 360 = 216.
        assertEquals(metrics.widthPixels * 72f / 360, metrics.xdpi, 0.01f);
    }

    @Test
    public void sessionEndLogsThePlayTime() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        advance(Duration.ofSeconds(1));
        assertTrue(!eventNames().contains("River_PlayTimeSeconds"));
        // Pausing and stopping the only activity ends the session; the event reaches the database
        // only after the next advance.
        controller.pause().stop();
        advance(Duration.ofSeconds(1));
        assertTrue(eventNames().contains("River_PlayTimeSeconds"));
    }

    @Test
    public void repeatedPageActionsLogTheirMilestones() throws Exception {
        // the first harvest is milestone 1 and is logged; the second is no milestone
        AppAnalytics.trackPage("MainPage", "HarvestFlower");
        AppAnalytics.trackPage("MainPage", "HarvestFlower");
        advance(Duration.ofSeconds(1));
        assertEquals(1, Collections.frequency(eventNames(), "Page"));
    }
}
