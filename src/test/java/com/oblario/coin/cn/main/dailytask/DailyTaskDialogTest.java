/*
 * Robolectric tests that show the daily task dialog over a plain activity and read its task list
 * back row by row. Each test first records actions through ActionManager, and sometimes marks a
 * task rewarded through DailyTaskHelper, so that each task has a known status before the dialog is
 * built. The setUp method resets the user and loads config before any test runs. The showDialog
 * helper must run before the row helpers, because the rows exist only after the looper has run and
 * the list has been measured and laid out.
 */
package com.oblario.coin.cn.main.dailytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvirel.coin.cn.R;
import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.main.clockin.view.ClockInActivity;
import com.oblario.coin.cn.main.profile.FlowerUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DailyTaskDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        FlowerUserManager.INSTANCE.logout();
        // The callback returns Unit.INSTANCE because the load callback is a Kotlin function type
        // whose result must be Unit.
        ConfigManager.instance.load(loaded -> Unit.INSTANCE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RecyclerView showDialog(DailyTaskDialog dialog) {
        dialog.show();
        // Idling the main looper runs whatever show() queued, so the dialog's views exist before
        // findViewById looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.daily_task_recycler_view);
        // The explicit measure and layout at 1080x1920 make the RecyclerView attach its rows;
        // without them getChildAt would have no children to return.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    /**
     * The row is a child index, not an adapter position, so it matches the task order only while
     * every row fits on screen, as the three rows here do.
     */
    private static String name(RecyclerView recycler, int row) {
        return ((TextView) recycler.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Returns VISIBLE, INVISIBLE or GONE for the view with that id inside the given row.
     */
    private static int visibility(RecyclerView recycler, int row, int id) {
        return recycler.getChildAt(row).findViewById(id).getVisibility();
    }

    /**
     * Trace: wechat_share is reached but not collected, so it sorts first; the lucky dialog is at
     * 1 of 3, so it is ongoing and sorts second; clock_in is rewarded, so it sorts last.
     */
    @Test
    public void tasksAreSortedCollectableOngoingRewarded() {
        // clock_in reached and collected, wechat_share reached, the lucky dialog 1 of 3
        ActionManager.INSTANCE.performAction("clock_in");
        // Marking the task rewarded after the action moves clock_in from collectable to collected.
        DailyTaskHelper.instance.markRewarded("clock_in", "每日打卡");
        ActionManager.INSTANCE.performAction("wechat_share");
        ActionManager.INSTANCE.performAction("action_show_lucky_dialog");
        // These status checks pin down the input before the dialog reads it.
        assertEquals("rewarded", DailyTaskHelper.instance.getTaskStatus("clock_in", "每日打卡", 1));
        assertEquals("not_rewarded", DailyTaskHelper.instance.getTaskStatus("wechat_share", "分享给好友", 1));
        assertEquals("ongoing", DailyTaskHelper.instance.getTaskStatus("action_show_lucky_dialog", "打开幸运礼盒", 3));

        DailyTaskDialog dialog = new DailyTaskDialog(activity);
        RecyclerView recycler = showDialog(dialog);

        assertEquals(3, recycler.getChildCount());
        assertEquals("分享给好友", name(recycler, 0));
        assertEquals("打开幸运礼盒", name(recycler, 1));
        assertEquals("每日打卡", name(recycler, 2));
        // Only wechat_share is collectable, so the pending count is 1.
        assertEquals(1, dialog.pendingCount);
        assertEquals("1/3", ((TextView) recycler.getChildAt(1).findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(View.VISIBLE, visibility(recycler, 0, R.id.button));
        assertEquals(View.VISIBLE, visibility(recycler, 1, R.id.button));
        // The collected row's button is INVISIBLE rather than GONE, and tv_collected is shown in
        // its place.
        assertEquals(View.INVISIBLE, visibility(recycler, 2, R.id.button));
        assertEquals(View.VISIBLE, visibility(recycler, 2, R.id.tv_collected));
    }

    /**
     * One share makes wechat_share the only collectable task, so it is row 0. Its button adds 100
     * to the cash, marks the task rewarded, shows tv_collected, lowers pendingCount to 0, shows a
     * toast and opens a reward popup.
     */
    @Test
    public void collectGrantsTheRewardAndMarksTheTaskRewarded() {
        ActionManager.INSTANCE.performAction("wechat_share");
        // Cash is read before the dialog is built, so the +100 is measured as a change from this
        // value.
        int cash = FlowerUserManager.INSTANCE.getCash();
        DailyTaskDialog dialog = new DailyTaskDialog(activity);
        RecyclerView recycler = showDialog(dialog);

        recycler.getChildAt(0).findViewById(R.id.button).performClick();
        // Idling lets the toast and the reward popup that the click queued appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(cash + 100, FlowerUserManager.INSTANCE.getCash());
        assertEquals("rewarded", DailyTaskHelper.instance.getTaskStatus("wechat_share", "分享给好友", 1));
        assertEquals(View.VISIBLE, visibility(recycler, 0, R.id.tv_collected));
        assertEquals(0, dialog.pendingCount);
        assertEquals(activity.getString(R.string.task_collect_success), ShadowToast.getTextOfLatestToast());
        // The reward amount is looked up on the activity, not in the list, because the popup sits
        // outside the recycler.
        assertEquals("+100", ((TextView) activity.findViewById(R.id.tv_reward_amount)).getText().toString());
    }

    @Test
    public void clockInTaskOpensTheClockInPage() {
        // No action has run, so clock_in is ongoing, and its button starts ClockInActivity instead
        // of collecting a reward.
        RecyclerView recycler = showDialog(new DailyTaskDialog(activity));
        // the clock-in task is the last ongoing row
        recycler.getChildAt(2).findViewById(R.id.button).performClick();

        // The started intent is taken from the activity's shadow, which records startActivity
        // calls.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockInActivity.class.getName(), started.getComponent().getClassName());
    }
}
