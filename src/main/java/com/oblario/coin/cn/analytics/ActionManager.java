/*
 * Singleton that counts named user actions in PrefStore, in file "file_action_mgr" under the key
 * "KEY_ACTION_" plus the name, and forwards each action to the daily-task and clock-in managers.
 * performAction updates the count before it notifies them, so they can read the new count through
 * getActionCount.
 */
package com.oblario.coin.cn.analytics;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ActionData;
import com.oblario.coin.cn.common.http.callback.ResponseCallback;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.main.clockin.task.ClockInTaskManager;
import com.oblario.coin.cn.main.dailytask.DailyTaskHelper;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ActionManager {
    public static final ActionManager INSTANCE = new ActionManager();
    private static final ResponseCallback<ActionData> emptyCallback = new ResponseCallback<ActionData>() {
        @Override
        public void onResult(String message) {
        }
    };

    private ActionManager() {
    }

    private final void markActionDone(String actionName) {
        PrefStore.INSTANCE.increment("file_action_mgr", "KEY_ACTION_" + actionName, true);
    }

    /**
     * If bit 2 of mask is set, obj is reset to null; marker is ignored. performAction(name) passes
     * mask 2, so obj is always null on that path.
     */
    public static void performAction$default(ActionManager actionManager, String actionName, Object obj, int mask, Object marker) {
        if ((mask & 2) != 0) {
            obj = null;
        }
        actionManager.performAction(actionName, obj);
    }

    public final void performAction(String actionName) {
        performAction$default(this, actionName, null, 2, null);
    }

    public final void performAction(String actionName, Object obj) {
        Intrinsics.checkParameterIsNotNull(actionName, "actionName");
        markActionDone(actionName);
        List<String> actionList = ConfigManager.instance.getActionList();
        if (actionList != null) {
            actionList.contains(actionName);
        }
        // Both managers receive only the action name; obj is not passed on.
        DailyTaskHelper.instance.scheduleRewardCheck(actionName);
        ClockInTaskManager.INSTANCE.onActionPerformed(actionName);
    }

    public final int getActionCount(String actionName) {
        Intrinsics.checkParameterIsNotNull(actionName, "actionName");
        // Returns 0 for any action with no stored count. For example, "share" is read from key
        // "KEY_ACTION_share".
        return PrefStore.INSTANCE.getIntOrDefault("file_action_mgr", "KEY_ACTION_" + actionName, 0, true);
    }
}
