/*
 * Holds the data for one task row together with callbacks that the dialog overrides and
 * TaskItemView invokes. The base callbacks do nothing. A static map shared by all items stores the
 * last watch time for each action name, and getCooldownSeconds turns that time into a countdown.
 */
package com.oblario.coin.cn.main.dailytask;

import android.app.Activity;

import com.oblario.coin.cn.common.utils.DateUtils;

import java.util.HashMap;

public class TaskItem {
    String actionName = "";
    Activity activity;
    String rewardType;
    double rewardValue;
    String status;
    int target;
    String taskId = "";
    String taskName = "";
    String title;
    int type;
    int progress;

    /**
     * Keyed by actionName and shared by every TaskItem. The values are millisecond times compared
     * against DateUtils.currentTimeMillis.
     */
    private static final HashMap<String, Long> lastWatchTimes = new HashMap<>();

    public void onAction() {
    }

    public void onCollect(TaskItem task) {
    }

    public void onProgress(String rewardType, double reward) {
    }

    public void onCollectFailed(TaskItem task) {
    }

    // Seconds left of the 8-second cooldown for the task's action, 0 when none.
    public static int getCooldownSeconds(TaskItem task) {
        if (lastWatchTimes.get(task.actionName) == null)
            return 0;
        // Integer division truncates. If the last watch was 3,500 ms ago, elapsed is 3 and the
        // method returns 5.
        int elapsed = (int) ((DateUtils.currentTimeMillis() - lastWatchTimes.get(task.actionName)) / 1000);
        if (elapsed >= 8) {
            return 0;
        }
        return 8 - elapsed;
    }
}
