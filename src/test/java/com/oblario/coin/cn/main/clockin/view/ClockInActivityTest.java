/*
 * Opens ClockInActivity with the config loaded and checks its summary, its task rows and the
 * withdraw flow. Counts come from ActionManager or are written straight into PrefStore before the
 * page starts. start() lays out the recycler by hand so its rows exist as children, and withdraw()
 * clicks a row's button and waits past the click throttle.
 */
package com.oblario.coin.cn.main.clockin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvirel.coin.cn.R;
import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.main.profile.FlowerUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ClockInActivityTest {
    /**
     * Kept so the last test can recreate the same activity.
     */
    private ActivityController<ClockInActivity> controller;

    @Before
    public void setUp() {
        FlowerUserManager.INSTANCE.logout();
        ConfigManager.instance.load(loaded -> Unit.INSTANCE);
    }

    private ClockInActivity start() {
        controller = Robolectric.buildActivity(ClockInActivity.class).setup();
        ClockInActivity activity = controller.get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // An exact 1080 × 1920 measure and layout makes the recycler bind and attach its rows, so
        // row() can find them as children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ClockInActivity activity, int index) {
        // The index counts attached children, which matches task order only while every row fits
        // without scrolling.
        return ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(index);
    }

    private static void withdraw(ClockInActivity activity, int index) {
        row(activity, index).findViewById(R.id.bg_withdraw_amount).performClick();
        // clicks go through the 500 ms throttle
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pageShowsTheSummaryAndTheTasks() {
        // Done before the page starts, so it shows one clock-in day and one of one clock-in
        // action.
        ActionManager.INSTANCE.performAction("clock_in");
        ClockInActivity activity = start();
        View content = activity.findViewById(android.R.id.content);

        assertEquals("每日打卡", text(content, R.id.tv_title));
        assertEquals("1", text(content, R.id.tv_clock_in_days));
        assertEquals("（打卡", text(content, R.id.tv_action_name));
        assertEquals("1", text(content, R.id.tv_current_count));
        assertEquals("/1次）", text(content, R.id.tv_target));
        // Two task rows are expected, for 3 and 7 days.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.recycler)).getChildCount());
        assertEquals("打卡 3 天", text(row(activity, 0), R.id.tv_title));
        assertEquals("（1/3）", text(row(activity, 0), R.id.tv_progress));
        assertEquals("0.3", text(row(activity, 0), R.id.tv_withdraw_amount));
        assertEquals("打卡 7 天", text(row(activity, 1), R.id.tv_title));
    }

    @Test
    public void finishedTaskIsWithdrawnOnceAndUnfinishedOneShowsTheHint() {
        // Three stored days meet the 3-day task in row 0 but not the 7-day one in row 1.
        PrefStore.INSTANCE.putInt("file_clock_in", "KEY_CLOCK_IN_DAYS", 3, false);
        ClockInActivity activity = start();
        String hint = activity.getString(R.string.withdraw_invalid);

        withdraw(activity, 1);
        // The unfinished task gives only the hint toast and opens no reward dialog.
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.tv_reward_amount));

        withdraw(activity, 0);
        assertEquals("+30", text(activity.findViewById(android.R.id.content), R.id.tv_reward_amount));
        // Closes the reward dialog; the idle runs what closing posts.
        activity.findViewById(R.id.btn_reward_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clears recorded toasts so the check below sees only the toast from this click.
        ShadowToast.reset();
        withdraw(activity, 0);
        // A task already withdrawn gives the same hint as an unfinished one.
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.tv_reward_amount));

        // the page recreated with the same view model does not open the last reward again
        ClockInActivity recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recreated.findViewById(R.id.tv_reward_amount));
    }
}
