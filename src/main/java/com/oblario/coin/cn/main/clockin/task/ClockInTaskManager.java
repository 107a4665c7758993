package com.oblario.coin.cn.main.clockin.task;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.main.flowergame.bridge.GameEventDispatcher;

/**
 * Counts clock-in days: a day counts once today's count of the configured clock_in action reaches
 * its target. Each such action tells the game the days and today's count.
 */
public final class ClockInTaskManager {
    public static final ClockInTaskManager INSTANCE = new ClockInTaskManager();
    private static final String FILE = "file_clock_in";
    private static final String KEY_DAYS = "KEY_CLOCK_IN_DAYS";

    private ClockInTaskManager() {
    }

    public final void onActionPerformed(String actionName) {
        ConfigData.ClientConfigBean.ClockInBean clockIn = ConfigManager.instance.getClockIn();
        if (clockIn == null || !actionName.equals(clockIn.action)) {
            return;
        }
        // ActionManager has already counted this action, and its count starts again each day.
        int times = ActionManager.INSTANCE.getActionCount(actionName);
        int total = getClockInDays();
        if (times == clockIn.target) {
            total++;
            PrefStore.INSTANCE.putInt(FILE, KEY_DAYS, total, false);
        }
        GameEventDispatcher.instance.onClockInUpdated(total, times);
    }

    public final int getClockInDays() {
        return PrefStore.INSTANCE.getIntOrDefault(FILE, KEY_DAYS, 0, false);
    }
}
