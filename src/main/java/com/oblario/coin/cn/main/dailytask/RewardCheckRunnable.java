/*
 * Runs after the delay set by scheduleRewardCheck. It finds the first config task whose action
 * name matches and reports that action's current count and the task id to GameEventDispatcher.
 * When the config list is null or no task matches, nothing is reported.
 */
package com.oblario.coin.cn.main.dailytask;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.main.flowergame.bridge.GameEventDispatcher;

import java.util.List;
import java.util.Objects;

final class RewardCheckRunnable implements Runnable {
    RewardCheckRunnable(String actionName) {
        this.actionName = actionName;
    }

    final String actionName;

    @Override
    public final void run() {
        ConfigData.ClientConfigBean.DailyTaskListBean task = null;
        List<ConfigData.ClientConfigBean.DailyTaskListBean> list = ConfigManager.instance.getDailyTaskList();
        if (list != null) {
            for (ConfigData.ClientConfigBean.DailyTaskListBean bean : list) {
                // Objects.equals also compares null names without throwing; the first match wins.
                if (Objects.equals(actionName, bean.action_name)) {
                    task = bean;
                    break;
                }
            }
        }
        if (task != null) {
            // The count is read when the runnable runs, so actions recorded during the one-second
            // delay are included.
            int count = ActionManager.INSTANCE.getActionCount(actionName);
            GameEventDispatcher.instance.onTaskUpdated(count, task.task_id);
        }
    }
}
