/*
 * Tests the gates LuckyGiftHelper.tryShowLuckyDialog checks before it shows a lucky-gift dialog,
 * and which of its two dialogs it picks. setUp loads the client config, builds an activity, writes
 * the preference times and clears the topic overrides. Each test then changes one preference,
 * topic value or action count and checks the outcome. Topic values come from the Autopilot Store,
 * and dialogShown idles the looper and reports whether the global dialog view was added. turning
 * looks into Android's AnimationHandler to tell whether a rotation animator on a given view is
 * still running.
 */
package com.oblario.coin.cn.main.luckybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvirel.coin.cn.R;
import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.selvivo.util.Preferences;

import net.vallara.autopilot.Autopilot;
import net.vallara.autopilot.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import kotlin.Unit;

/**
 * Gates of topic-83wlr5r9u, with the values of the bundled Autopilot config. Every gate passes
 * after setUp; each test then closes one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyGiftHelperTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ConfigManager.instance.load(loaded -> Unit.INSTANCE);
        // the activity's start records the day's first session, so the times are set after it
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        long now = System.currentTimeMillis();
        Preferences prefs = Preferences.getDefault();
        // A first launch 3 days ago is outside the new-user protection, a first session 1 h ago is
        // outside the first-session guard, and a reward video 2 days ago is outside its pause.
        prefs.putLong("pref_first_launch_time", now - 3 * DAY);
        prefs.putLong("pref_today_first_session_time", now - 3600 * 1000L);
        prefs.putLong("pref_last_reward_video_time", now - 2 * DAY);
        // Removing the last-show time and the interval and chance overrides leaves no earlier show
        // and lets the configured values apply.
        Preferences.get("pref_file_lucky_gift").remove("PREF_KEY_LAST_SHOW_LUCKY_DIALOG_TIME");
        luckyTopic().remove("luckygift_interval_second");
        luckyTopic().remove("luckygift_chance");
        // Without a growing flower only the float-box gift is available, as
        // growingFlowerWithoutFloatBoxesGivesTheClock and
        // nothingShowsWithoutFloatBoxOrAcceleration show.
        LuckyGiftHelper.INSTANCE.setHasGrowingFlower(false);
    }

    private static Store luckyTopic() {
        return Autopilot.getInstance().getTopic("topic-83wlr5r9u");
    }

    private static double topic(String key) {
        // The -1 default marks a missing key. dailyMaximumIsKept guards this by asserting a
        // positive maximum.
        return luckyTopic().getDouble(key, -1d);
    }

    private boolean dialogShown() {
        LuckyGiftHelper.INSTANCE.tryShowLuckyDialog(activity);
        ShadowLooper.idleMainLooper();
        // Whether global_dialog is present is the only signal of a show, and the tests also use it
        // to check that a closed dialog is gone.
        return activity.findViewById(R.id.global_dialog) != null;
    }

    @Test
    public void floatBoxGiftShowsRecordsItselfAndCloses() {
        long before = System.currentTimeMillis();
        assertTrue(dialogShown());
        assertNotNull(activity.findViewById(R.id.show_box));
        // A show records one action_show_lucky_dialog and stores a show time no earlier than
        // before. The interval gate reads that time later.
        assertEquals(1, ActionManager.INSTANCE.getActionCount("action_show_lucky_dialog"));
        assertTrue(Preferences.get("pref_file_lucky_gift").getLong("PREF_KEY_LAST_SHOW_LUCKY_DIALOG_TIME", 0L) >= before);

        activity.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.global_dialog));
    }

    /** Whether an animator set that turns the view is still on the frame clock. */
    private static boolean turning(View view) {
        // Reads the private mAnimationCallbacks list of AnimationHandler's instance through
        // reflection, so the helper depends on framework internals and not on the code under test.
        Object handler = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                LuckyGiftHelperTest.class.getClassLoader(), "android.animation.AnimationHandler"), "getInstance");
        for (Object callback : (List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks")) {
            if (callback instanceof AnimatorSet) {
                for (Animator child : ((AnimatorSet) callback).getChildAnimations()) {
                    // Only a rotation ObjectAnimator whose target is exactly this view, held
                    // inside an AnimatorSet on the callback list, counts as turning. Other
                    // animators are ignored.
                    if (child instanceof ObjectAnimator && ((ObjectAnimator) child).getTarget() == view
                            && "rotation".equals(((ObjectAnimator) child).getPropertyName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The looper is not idled between show and close. The glow must be turning right after the
     * show and stopped right after the close click.
     */
    private boolean glowTurnsAfterClosing() {
        LuckyGiftHelper.INSTANCE.tryShowLuckyDialog(activity);
        View light = activity.findViewById(R.id.light);
        assertTrue(turning(light));
        activity.findViewById(R.id.close).performClick();
        return turning(light);
    }

    @Test
    public void boxGlowStopsWhenTheDialogCloses() {
        assertFalse(glowTurnsAfterClosing());
    }

    @Test
    public void clockGlowStopsWhenTheDialogCloses() {
        // A chance of 0 with a growing flower picks the clock dialog, so its light is the one
        // checked.
        LuckyGiftHelper.INSTANCE.setHasGrowingFlower(true);
        luckyTopic().putDouble("luckygift_chance", 0d);
        assertFalse(glowTurnsAfterClosing());
    }

    @Test
    public void growingFlowerWithoutFloatBoxesGivesTheClock() {
        LuckyGiftHelper.INSTANCE.setHasGrowingFlower(true);
        // Using up the float box's daily_count closes the box path, and with a growing flower the
        // clock dialog (show_anim) is offered instead.
        for (int i = 0; i < ConfigManager.instance.getFloatBox().daily_count; i++) {
            ActionManager.INSTANCE.performAction("float_box");
        }
        assertTrue(dialogShown());
        assertNotNull(activity.findViewById(R.id.show_anim));
    }

    @Test
    public void nothingShowsWithoutFloatBoxOrAcceleration() {
        // With the daily float boxes used up and no growing flower, no gift is left to offer.
        for (int i = 0; i < ConfigManager.instance.getFloatBox().daily_count; i++) {
            ActionManager.INSTANCE.performAction("float_box");
        }
        assertFalse(dialogShown());
    }

    @Test
    public void newUserIsProtected() {
        long minutes = (long) topic("newuser_protect_minute");
        // A first launch (minutes − 1) minutes ago lies one minute inside the protection window.
        // For example, a value of 30 puts it 29 minutes ago.
        Preferences.getDefault().putLong("pref_first_launch_time", System.currentTimeMillis() - (minutes - 1) * 60 * 1000L);
        assertFalse(dialogShown());
    }

    @Test
    public void firstSessionOfTheDayIsProtected() {
        // A first session of today that started just now still falls under the first-session
        // protection.
        Preferences.getDefault().putLong("pref_today_first_session_time", System.currentTimeMillis());
        assertFalse(dialogShown());
    }

    @Test
    public void rewardVideoIsFollowedByAPause() {
        // A reward video watched just now starts the pause.
        Preferences.getDefault().putLong("pref_last_reward_video_time", System.currentTimeMillis());
        assertFalse(dialogShown());
    }

    @Test
    public void showsAreSpacedByTheInterval() {
        // The interval is overridden to 600 s. A show recorded now blocks the next one, and moving
        // it to 601 s ago, just past the interval, lets the next one through.
        luckyTopic().putDouble("luckygift_interval_second", 600d);
        LuckyGiftHelper.INSTANCE.recordLuckyDialogShown();
        assertFalse(dialogShown());
        Preferences.get("pref_file_lucky_gift").putLong("PREF_KEY_LAST_SHOW_LUCKY_DIALOG_TIME", System.currentTimeMillis() - 601 * 1000L);
        assertTrue(dialogShown());
    }

    @Test
    public void chanceChoosesBetweenBoxAndClock() {
        LuckyGiftHelper.INSTANCE.setHasGrowingFlower(true);
        // With a growing flower, a chance of 1 must give the box dialog and a chance of 0 the
        // clock dialog. The first dialog is closed before the second try, so the view found
        // afterwards belongs to the new dialog.
        luckyTopic().putDouble("luckygift_chance", 1d);
        assertTrue(dialogShown());
        assertNotNull(activity.findViewById(R.id.show_box));
        activity.findViewById(R.id.close).performClick();

        luckyTopic().putDouble("luckygift_chance", 0d);
        assertTrue(dialogShown());
        assertNotNull(activity.findViewById(R.id.show_anim));
    }

    @Test
    public void dailyMaximumIsKept() {
        // The daily maximum comes from the topic as a double cut to int. Recording that many shows
        // reaches the cap, so the next try is refused.
        int max = (int) topic("luckygift_daily_max_numbers");
        assertTrue(max > 0);
        for (int i = 0; i < max; i++) {
            ActionManager.INSTANCE.performAction("action_show_lucky_dialog");
        }
        assertFalse(dialogShown());
    }
}
