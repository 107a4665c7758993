/*
 * Decides whether to show a lucky box dialog or a lucky clock dialog. tryShowLuckyDialog passes
 * five gates in order: minutes since first launch, time since today's first session, time since
 * the last reward video, time since the last recorded show, and today's show count. Each gate
 * compares against a value from the same Autopilot topic. It then picks a dialog by which of two
 * quotas are open, using state supplied through setHasGrowingFlower and recordLuckyDialogShown.
 */
package com.oblario.coin.cn.main.luckybox;

import android.app.Activity;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.utils.TimeUtils;
import com.tormerio.commons.utils.Logger;
import com.selvivo.util.Preferences;

import net.vallara.autopilot.Autopilot;

public final class LuckyGiftHelper {
    //单例模式
    public static final LuckyGiftHelper INSTANCE = new LuckyGiftHelper();
    private LuckyGiftHelper(){}


    private static final String TAG = LuckyGiftHelper.class.getSimpleName();
    /**
     * Static although reached through the singleton. It stays false until setHasGrowingFlower is
     * called, and while false canAccelerate always fails.
     */
    private static boolean hasGrowingFlower;

    // 新用户保护
    private boolean checkNewUserProtect() {
        // Integer division floors to whole minutes: 6 min 59 s since first launch gives 6, which
        // is below the default 7 and fails.
        long installTime = (System.currentTimeMillis() - TimeUtils.getFirstLaunchTime()) / (60 * 1000);// min
        double timeLimit = Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("newuser_protect_minute", 7d);
        if (installTime < timeLimit) {
            Logger.debug(TAG, "newuser_protect_minute not available");
            return false;
        }
        return true;
    }

    // 每日初次进入保护
    private boolean checkDailyProtect() {
        long todayTime = System.currentTimeMillis() - TimeUtils.getTodayFirstSessionTime();// ms
        // The config is in seconds and is scaled to ms. With the default 60, a session begun 30000
        // ms ago fails.
        double timeLimit = 1000 * Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("luckygift_daily_protect_second", 60d);
        if (todayTime < timeLimit) {
            Logger.debug(TAG, "luckygift_daily_protect_second not available");
            return false;
        }
        return true;
    }

    // 激励视频播放完毕以后的保护
    private boolean checkRewardVideoInterval() {
        long lastMillis = System.currentTimeMillis() - TimeUtils.getLastRewardVideoTime();// ms
        // The default of 99999 s is about 27.8 hours, so without config a video watched within the
        // last day blocks the dialog.
        double timeLimit = 1000 * Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("rewardvideo_interval_second", 99999d);
        if (lastMillis < timeLimit) {
            Logger.debug(TAG, "rewardvideo_interval_second " + Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("rewardvideo_interval_second", 99999d)
                    + " not available");
            return false;
        }
        return true;
    }


    // 距离上一次显示此弹窗的间隔
    private boolean checkIntervalSinceLastShow() {
        // 显示频率控制
        String name = "pref_file_lucky_gift";
        String key = "PREF_KEY_LAST_SHOW_LUCKY_DIALOG_TIME";
        Preferences fileCloudLuckyGift = Preferences.get(name);
        // The default of 0 makes pastTime the whole epoch time, so a dialog never recorded passes
        // this gate.
        long lastRequestTime = fileCloudLuckyGift.getLong(key, 0L);
        long pastTime = System.currentTimeMillis() - lastRequestTime;
        double timeLimit = 1000 * Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("luckygift_interval_second", 0d);
        if (pastTime < timeLimit) {
            Logger.debug(TAG, "luckygift_interval_second " + Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("luckygift_interval_second", 0d)
                    + " not available");
            return false;
        }
        return true;
    }


    // 当日次数限额
    private boolean checkDailyMaxNumbers() {
        double actionCount = ActionManager.INSTANCE.getActionCount("action_show_lucky_dialog");
        double maxDaily = Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("luckygift_daily_max_numbers", 0d);
        // With the default max of 0, every count, including 0, fails, so a dialog can appear only
        // when the topic sets a positive limit. Example: a limit of 3 with 3 shows today fails.
        if (actionCount >= maxDaily) {
            Logger.debug(TAG, "luckygift_daily_max_numbers " + Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("luckygift_daily_max_numbers", 0d)
                    + " not available");
            return false;
        }
        return true;
    }

    // 有生长中的花朵且当日加速次数未用完
    private boolean canAccelerate() {
        if (!hasGrowingFlower) {
            Logger.debug(TAG, "no growing flower");
            return false;
        }

        int accelerateLimit = ConfigManager.instance.getAccelerateDailyLimit();
        int count = ActionManager.INSTANCE.getActionCount("accelerate_all");
        // Example: a limit of 5 with 5 accelerations today leaves 0 and fails; a count above the
        // limit gives a negative value, which also fails.
        int leftCount = accelerateLimit - count;
        if (leftCount <= 0) {
            Logger.debug(TAG, "accelerate leftCount " + leftCount + " not available ");
            return false;
        }
        return true;
    }

    private boolean canShowFloatBox() {
        ConfigData.ClientConfigBean.RandomRewardBean floatBox = ConfigManager.instance.getFloatBox();
        int count = ActionManager.INSTANCE.getActionCount("float_box");
        // A null float-box config counts as a daily quota of 0, so the box is unavailable then.
        int leftCount = (floatBox != null ? floatBox.daily_count : 0) - count;
        if (leftCount <= 0) {
            Logger.debug(TAG, "float box leftCount " + leftCount + " not available");
            return false;
        }
        return true;
    }

    public void setHasGrowingFlower(boolean hasFlower) {
        hasGrowingFlower = hasFlower;
    }

    /**
     * Writes the same file and key read by checkIntervalSinceLastShow. tryShowLuckyDialog does not
     * call this, so the interval gate only measures from shows recorded here.
     */
    public void recordLuckyDialogShown() {
        Preferences.get("pref_file_lucky_gift").putLong("PREF_KEY_LAST_SHOW_LUCKY_DIALOG_TIME", System.currentTimeMillis());
    }

    public void tryShowLuckyDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // Short-circuit evaluation: each later check runs only if every earlier one passed, so
        // only the first failing gate logs.
        if (!checkNewUserProtect()
                || !checkDailyProtect()
                || !checkRewardVideoInterval()
                || !checkIntervalSinceLastShow()
                || !checkDailyMaxNumbers()) {
            return;
        }

        // With both dialogs available, the box shows when a random double in [0, 1) is below luckygift_chance
        // (0.5d passed here) and the clock shows otherwise. If neither is available, nothing is
        // shown.
        if (canAccelerate() && canShowFloatBox()) {
            double chance = Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("luckygift_chance", 0.5d);
            if (kotlin.random.Random.Default.nextDouble() < chance ) {
                LuckyBoxDialog.Companion.show(activity);
            } else {
                LuckyClockDialog.Companion.show(activity);
            }
        } else if (canAccelerate()) {
            LuckyClockDialog.Companion.show(activity);
        } else if (canShowFloatBox()){
            LuckyBoxDialog.Companion.show(activity);
        }
    }
}
