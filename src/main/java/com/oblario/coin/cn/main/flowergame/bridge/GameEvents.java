/*
 * Callback contract for game state changes that the native side reports to the game; each method
 * names one event and carries its numeric, boolean or string payload.
 */
package com.oblario.coin.cn.main.flowergame.bridge;

public interface GameEvents {

    /**
     * 施肥完成
     */
    void onFertilizeSuccess();

    /**
     * 即时生长完成
     */
    void onSpeedUpSuccess(int exp);

    /**
     * 打卡状态更新
     */
    void onClockInUpdated(int total, int times);

    /**
     * 任务更新
     */
    void onTaskUpdated(int type, String taskId);

    /**
     * 货币更新
     *
     * @param type 货币类型
     */
    void onCurrenciesUpdate(String type, int num);

    /**
     * 提现结果
     */
    void onWithdrawResult(boolean isSuccess);

    /**
     * 松土成功
     */
    void onLooseningSuccess();

    /**
     * 消灭虫子数量
     */
    void onKillBugSuccess(int num);

    /**
     * 退出登录
     */
    void onLogout();

    /**
     * Reports a harvest together with its amount.
     */
    void onHarvestSuccess(int amount);

    /**
     * Signals that the bubble bee was closed; it carries no payload.
     */
    void onBubbleBeeClosed();
}
