/*
 * Sends app analytics events through DataAnalytics. The static helpers on AppAnalytics forward to
 * one shared Events instance, and Events builds each event's name and parameters. Page actions
 * listed in pageActionLimits are counted per action in a preferences file. They are logged only
 * when the running count reaches one of that action's milestones, with the count appended to the
 * action name. Window events get an empty task id when none is given. Play-time logging can be
 * switched off through app config.
 */
package com.oblario.coin.cn.common.analytics;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.ecpm.EcpmRankManager;
import com.tormerio.commons.config.AppConfig;
import com.selvivo.util.Preferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppAnalytics {

    /**
     * Maps each counted page action to the occurrence counts at which it is logged. For example,
     * HarvestFlower is logged on its 1st, 10th, 15th, 20th, 30th, 50th and 100th occurrence; the
     * 11th or 101st is not logged at all.
     */
    private static final Map<String, List<Integer>> pageActionLimits = MapsKt.mapOf(
            TuplesKt.to("HarvestFlower", CollectionsKt.listOf(new Integer[]{1, 10, 15, 20, 30, 50, 100})),
            TuplesKt.to("UnlockSoilSuccess", CollectionsKt.listOf(new Integer[]{1, 2, 3, 4, 5})),
            TuplesKt.to("CountDownPackageReward", CollectionsKt.listOf(new Integer[]{1, 3, 5, 10})),
            TuplesKt.to("AddDiamondSuccess", CollectionsKt.listOf(new Integer[]{1, 3, 5, 10})));
    public static final Map<String, List<Integer>> getPageActionLimits() {
        return pageActionLimits;
    }

    /**
     * Single instance used by every static helper; the marker argument is ignored, so null is
     * passed.
     */
    public static final Events events = new Events(null);

    /**
     * 用户点击 Withdraw
     *
     * @param price 价格
     */
    public static final void trackWithdraw(double price) {
        events.trackWithdrawClick(price);
    }

    /**
     * 上传游戏时长
     *
     * @param seconds 游戏时长，单位：秒
     */
    public static final void trackPlayTime(int seconds) {
        events.trackPlayTimeSeconds(seconds);
    }

    /**
     * 跟踪 Window，TaskID 为空
     *
     * @param name   WindowName
     * @param action WindowAction
     */
    public static final void trackWindow(String name, String action) {
        // Mask bit 4 tells trackWindowActionDefault to replace the null task id with an empty
        // string, so the not-null check in trackWindowAction passes.
        Events.trackWindowActionDefault(events, name, action, null, 4, null);
    }

    /**
     * 跟踪 Window
     */
    public static final void trackWindow(String name, String action, String taskId) {
        events.trackWindowAction(name, action, taskId);
    }

    /**
     * 跟踪 Page
     */
    public static final void trackPage(String name, String action) {
        events.trackPageAction(name, action);
    }

    public static final class Events {

        private Events() {
        }

        /**
         * Takes an unused marker argument so the outer class can construct the shared instance
         * despite the private no-arg constructor.
         */
        public Events(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Lucky Draw 悬浮盒上屏
         */
        public final void trackLuckyDrawBoxPop() {
            DataAnalytics.logEventWithParams("LuckyDraw_BoxPop_Show");
        }

        /**
         * Lucky Draw 悬浮盒点击
         */
        public final void trackLuckyDrawBoxClick() {
            DataAnalytics.logEventWithParams("LuckyDraw_BoxPop_Click");
        }

        /**
         * 跟踪游戏时长
         *
         * @param seconds 游戏时长，单位：秒
         */
        public final void trackPlayTimeSeconds(int seconds) {
            // Returns without logging when the Application > Config > PlaySecondsLogSwitch setting
            // reads false.
            if (!AppConfig.optBoolean(true, new String[]{"Application", "Config", "PlaySecondsLogSwitch"})) {
                return;
            }
            HashMap<String, Object> event = new HashMap<>();
            event.put("seconds", seconds);
            DataAnalytics.logEventWithMap("River_PlayTimeSeconds", event);
        }

        /**
         * 跟踪 User 分层
         *
         * @param logInSegment   登录时的分层
         * @param currentSegment 当前分层
         */
        public final void trackUserSegment(String logInSegment, String currentSegment) {
            Intrinsics.checkParameterIsNotNull(logInSegment, "logInSegment");
            Intrinsics.checkParameterIsNotNull(currentSegment, "currentSegment");
            // ChangeTimes is read from EcpmRankManager when the event is sent, so it reflects the
            // count at that moment.
            DataAnalytics.logEventWithMap("User", (Map) MapsKt.hashMapOf(
                    TuplesKt.to("LogInSegment", logInSegment),
                    TuplesKt.to("CurrentSegment", currentSegment),
                    TuplesKt.to("ChangeTimes", Integer.valueOf(EcpmRankManager.instance.getChangeEcpmCount()))));
        }

        // mask 第 3 位置位时 taskId 取默认值 ""
        public static void trackWindowActionDefault(Events target, String name, String action, String taskId, int mask, Object marker) {
            // Only bit 4 of the mask is checked; with it set, any taskId passed in is overwritten,
            // and other bits have no effect.
            if ((mask & 4) != 0) {
                taskId = "";
            }

            target.trackWindowAction(name, action, taskId);
        }

        /**
         * 跟踪 Window 行为
         */
        public final void trackWindowAction(String name, String action, String taskId) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(action, "action");
            Intrinsics.checkParameterIsNotNull(taskId, "taskId");
            // Parameters are passed as alternating key and value strings after the event name.
            DataAnalytics.logEventWithParams("Window", "WindowName", name, "WindowAction", action, "TaskID", taskId);
        }

        /**
         * 跟踪用户点击 Withdraw
         *
         * @param price 点击时的价格
         */
        public final void trackWithdrawClick(double price) {
            DataAnalytics.logEventWithMap("Withdraw_Click", (Map) MapsKt.hashMapOf(TuplesKt.to("price", Double.valueOf(price))));
        }

        /**
         * 跟踪 Page 行为
         *
         * @param name   当前 Page
         * @param action 此次执行了什么行为
         */
        public final void trackPageAction(String name, String action) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(action, "action");
            // Only actions with a milestone list are counted; all other actions fall through to
            // the plain log below on every call.
            if (getPageActionLimits().containsKey(action)) {
                // One persisted counter per action, shared by all page names, so the same action
                // from different pages adds to one count.
                String key = "PREF_KEY_PAGE_ACTION_PRE_" + action;
                // The counter is incremented before the milestone check, so pre is this call's
                // occurrence number.
                int pre = Preferences.get("pref_file_flower_analytics").incrementAndGetInt(key);
                List<Integer> o = getPageActionLimits().get(action);
                // For example, the third AddDiamondSuccess gives pre 3, which is in the list, so
                // PageAction is sent as AddDiamondSuccess_3; the fourth gives 4, which is not in
                // the list, so nothing is sent.
                if (o != null && o.contains(Integer.valueOf(pre))) {
                    DataAnalytics.logEventWithParams("Page", "PageName", name, "PageAction", action + "_" + pre);
                }
            } else {
                DataAnalytics.logEventWithParams("Page", "PageName", name, "PageAction", action);
            }
        }

    }

}
