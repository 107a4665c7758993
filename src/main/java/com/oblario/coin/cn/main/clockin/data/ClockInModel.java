package com.oblario.coin.cn.main.clockin.data;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.main.clockin.task.ClockInTaskManager;
import com.tormerio.app.framework.AppFramework;
import com.ixvirel.coin.cn.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Builds the clock-in page from the client config's clock_in section, the stored day count and
 * today's action count. Withdrawn tasks are kept per user in PrefStore.
 */
public final class ClockInModel {
    private static final String FILE = "file_clock_in";
    private static final String KEY_WITHDRAWN_PREFIX = "KEY_WITHDRAWN_";

    public final ClockInSummary getSummary() {
        ConfigData.ClientConfigBean.ClockInBean clockIn = ConfigManager.instance.getClockIn();
        return new ClockInSummary(clockIn.title, ClockInTaskManager.INSTANCE.getClockInDays(), clockIn.action_display_name,
                ActionManager.INSTANCE.getActionCount(clockIn.action), clockIn.target);
    }

    public final ArrayList<ClockInTask> getTasks() {
        ArrayList<ClockInTask> tasks = new ArrayList<>();
        int days = ClockInTaskManager.INSTANCE.getClockInDays();
        for (ConfigData.ClientConfigBean.ClockInBean.TaskListBean bean : ConfigManager.instance.getClockIn().task_list) {
            boolean withdrawn = PrefStore.INSTANCE.getIntOrDefault(FILE, KEY_WITHDRAWN_PREFIX + bean.task_name, 0, false) == 1;
            tasks.add(new ClockInTask(bean.task_name, bean.title, bean.content, bean.display_reward_value, days, bean.target, withdrawn));
        }
        return tasks;
    }

    /**
     * Marks a finished task withdrawn and hands back its amount; a task not found, unfinished or
     * already withdrawn gives (false, hint, 0).
     */
    public final void withdraw(String id, Function3<? super Boolean, ? super String, ? super Integer, Unit> callback) {
        for (ClockInTask task : getTasks()) {
            if (task.getId().equals(id) && !task.isWithdrawn() && task.getCurrentCount() >= task.getTargetCount()) {
                PrefStore.INSTANCE.putInt(FILE, KEY_WITHDRAWN_PREFIX + id, 1, false);
                // display_reward_value is in yuan; cash amounts are kept in hundredths.
                callback.invoke(true, "", (int) Math.round(Double.parseDouble(task.getCash()) * 100));
                return;
            }
        }
        callback.invoke(false, AppFramework.getContext().getString(R.string.withdraw_invalid), 0);
    }
}
