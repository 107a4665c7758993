/*
 * Singleton facade that passes each game event unchanged to a single GameEvents delegate, a
 * CocosEngine that turns events into JavaScript calls. Callers go through instance. String
 * arguments are null-checked before they are passed on. The delegate is created once when the
 * class loads.
 */
package com.oblario.coin.cn.main.flowergame.bridge;

import com.oblario.coin.cn.main.flowergame.bridge.engine.CocosEngine;

import kotlin.jvm.internal.Intrinsics;

/**
 * 通知 javascript 代码
 */
public final class GameEventDispatcher {

    public static final GameEventDispatcher instance = new GameEventDispatcher();

    /**
     * Static, so every call from any caller reaches this same engine object.
     */
    private static final GameEvents delegate = new CocosEngine();


    private GameEventDispatcher() {

    }

    public final void onFertilizeSuccess() {
        delegate.onFertilizeSuccess();
    }

    public final void onSpeedUpSuccess(int exp) {
        delegate.onSpeedUpSuccess(exp);
    }

    public final void onClockInUpdated(int total, int times) {
        delegate.onClockInUpdated(total, times);
    }

    public final void onTaskUpdated(int type, String taskId) {
        // The null check throws before anything reaches the engine.
        Intrinsics.checkParameterIsNotNull(taskId, "taskId");
        delegate.onTaskUpdated(type, taskId);
    }

    public final void onCurrenciesUpdate(String type, int nums) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        delegate.onCurrenciesUpdate(type, nums);
    }

    public final void onWithdrawResult(boolean isSuccess) {
        delegate.onWithdrawResult(isSuccess);
    }

    public final void onLooseningSuccess() {
        delegate.onLooseningSuccess();
    }

    public final void onKillBugSuccess(int num) {
        delegate.onKillBugSuccess(num);
    }

    public final void onLogout() {
        delegate.onLogout();
    }

    public final void onHarvestSuccess(int amount) {
        delegate.onHarvestSuccess(amount);
    }

    public final void onBubbleBeeClosed() {
        delegate.onBubbleBeeClosed();
    }
}
