/*
 * GameEvents implementation that turns each event into a JavaScript statement calling the method
 * of the same name on window['GameManager']. callJs builds the script, logs it and posts it
 * through Cocos2dxHelper.runOnGLThread. The event methods only supply their method name and
 * arguments.
 */
package com.oblario.coin.cn.main.flowergame.bridge.engine;

import com.oblario.coin.cn.main.flowergame.bridge.GameEvents;
import com.tormerio.commons.utils.Logger;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CocosEngine implements GameEvents {

    public static final Companion Companion = new Companion(null);
    private static final String TAG = CocosEngine.class.getSimpleName();

    /**
     * Example: callJs("onClockInUpdated", 3, 1) builds
     * if(window['GameManager']){window['GameManager'].onClockInUpdated(3,1)}, and the guard skips
     * the call when GameManager is not defined.
     */
    private final void callJs(final String method, Object... params) {
        final StringBuilder builder = new StringBuilder();
        builder.append("if(window['GameManager']){");
        builder.append("window['GameManager']");
        builder.append("." + method + "(");
        int count = params.length;

        for(int index = 0; index < count; ++index) {
            Object param = params[index];
            // Strings are wrapped in single quotes and other values use String.valueOf, so
            // onTaskUpdated(2, "a1") yields (2,'a1').
            builder.append(param instanceof String ? "'" + param + "'" : String.valueOf(param));
            // A comma follows every argument except the last; with no arguments the call is just
            // ().
            if (index < params.length - 1) {
                builder.append(",");
            }
        }

        builder.append(")");
        builder.append("}");
        Logger.debug(TAG, builder.toString());
        // evalString runs later on the GL thread, not on the caller's thread, so the method
        // returns before the script is evaluated.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public final void run() {
                Cocos2dxJavascriptJavaBridge.evalString(builder.toString());
            }
        });
    }

    @Override
    public void onFertilizeSuccess() {
        callJs("onFertilizeSuccess");
    }

    @Override
    public void onSpeedUpSuccess(int exp) {
        callJs("onSpeedUpSuccess", exp);
    }

    @Override
    public void onClockInUpdated(int total, int times) {
        callJs("onClockInUpdated", total, times);
    }

    @Override
    public void onTaskUpdated(int type, String taskId) {
        Intrinsics.checkParameterIsNotNull(taskId, "taskId");
        callJs("onTaskUpdated", type, taskId);
    }

    @Override
    public void onCurrenciesUpdate(String type, int nums) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.callJs("onCurrenciesUpdate", type, nums);
    }

    @Override
    public void onWithdrawResult(boolean isSuccess) {
        // The boolean is written as true or false in the script.
        callJs("onWithdrawResult", isSuccess);

    }

    @Override
    public void onLooseningSuccess() {
        callJs("onLooseningSuccess");
    }

    @Override
    public void onKillBugSuccess(int num) {
        callJs("onKillBugSuccess", num);
    }

    @Override
    public void onLogout() {
        callJs("onLogout");
    }

    @Override
    public void onHarvestSuccess(int amount) {
        callJs("onHarvestSuccess", amount);
    }

    @Override
    public void onBubbleBeeClosed() {
        callJs("onBubbleBeeClosed");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
