/*
 * Immutable row that ClockInModel.getTasks builds, one per configured task; ClockInModel.withdraw
 * pays out only when withdrawn is false and currentCount >= targetCount.
 */
package com.oblario.coin.cn.main.clockin.data;

/**
 * One withdraw row of the clock-in page. The count is the clock-in days, the target the days the
 * task needs.
 */
public final class ClockInTask {
    private final String id;
    private final String title;
    private final String content;
    /**
     * Reward as the config's display string in yuan; withdraw parses it and multiplies by 100, so
     * "1.5" pays 150.
     */
    private final String cash;
    private final int currentCount;
    /**
     * Days the task needs; with currentCount 7 and targetCount 7 the task can be withdrawn.
     */
    private final int targetCount;
    private final boolean withdrawn;

    public ClockInTask(String id, String title, String content, String cash, int currentCount, int targetCount, boolean withdrawn) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.cash = cash;
        this.currentCount = currentCount;
        this.targetCount = targetCount;
        this.withdrawn = withdrawn;
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getContent() {
        return content;
    }

    public final String getCash() {
        return cash;
    }

    /**
     * Same string as getCash, typed as CharSequence.
     */
    public final CharSequence getWithdrawAmount() {
        return cash;
    }

    public final int getCurrentCount() {
        return currentCount;
    }

    public final int getTargetCount() {
        return targetCount;
    }

    public final boolean isWithdrawn() {
        return withdrawn;
    }
}
