/*
 * Records which daily tasks have been rewarded and derives each task's status from that record
 * together with the action counts in ActionManager. Reads and writes use the same preference file
 * and key, so getTaskStatus sees every markRewarded call. The class is a singleton.
 * scheduleRewardCheck hands a RewardCheckRunnable to the thread helper with a one-second delay.
 */
package com.oblario.coin.cn.main.dailytask;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.selvivo.util.Threads;

public final class DailyTaskHelper {
    public static final DailyTaskHelper instance = new DailyTaskHelper();
    private static final String KEY_REWARDED_PREFIX = "key_rewarded_prefix_";

    private DailyTaskHelper() {
    }

    // Returns "rewarded", "not_rewarded" (target reached, reward not collected) or "ongoing".
    public final String getTaskStatus(final String actionName, final String displayName, final int target) {
        // An empty default is returned when nothing has been rewarded yet.
        String tasks = PrefStore.INSTANCE.getStringOrDefault("file_daily_task", KEY_REWARDED_PREFIX, "", true);
        // This is a substring match on the concatenated record. For example, after
        // markRewarded("clock_in", "Check in") the record contains "clock_inCheck in", so that
        // task reports "rewarded".
        if (tasks.contains(actionName + displayName)) {
            return "rewarded";
        }
        // With a count of 3 and a target of 3 the task is "not_rewarded"; with a count of 2 it is
        // "ongoing".
        return ActionManager.INSTANCE.getActionCount(actionName) >= target ? "not_rewarded" : "ongoing";
    }
    
    
    public  final void scheduleRewardCheck(String actionName) {
        RewardCheckRunnable runnable = new RewardCheckRunnable(actionName);
        Threads.postDelayed(runnable, 1000L);
    }

    // Rewarded tasks are stored as one concatenated string of action name + display name.
    public final void markRewarded(final String actionName, final String displayName) {
        String tasks = PrefStore.INSTANCE.getStringOrDefault("file_daily_task", KEY_REWARDED_PREFIX, "", true);
        // Each call appends to the existing record, so repeated calls for the same task make the
        // string longer.
        PrefStore.INSTANCE.putString("file_daily_task", KEY_REWARDED_PREFIX, (tasks + actionName) + displayName, true);
    }
}
