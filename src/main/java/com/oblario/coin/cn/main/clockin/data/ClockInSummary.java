/*
 * Immutable value that ClockInModel.getSummary builds for the page header; every field is set once
 * in the constructor and only read through getters.
 */
package com.oblario.coin.cn.main.clockin.data;

/**
 * Header of the clock-in page: days clocked in so far and today's count of the configured action.
 */
public final class ClockInSummary {
    private final String title;
    /**
     * Day total read from PrefStore when the summary is built, so it does not follow later changes
     * to the stored count.
     */
    private final int clockInDays;
    private final String actionName;
    private final int currentCount;
    /**
     * The configured clock_in target; ClockInTaskManager adds a day when today's count equals it.
     */
    private final int targetCount;

    public ClockInSummary(String title, int clockInDays, String actionName, int currentCount, int targetCount) {
        this.title = title;
        this.clockInDays = clockInDays;
        this.actionName = actionName;
        this.currentCount = currentCount;
        this.targetCount = targetCount;
    }

    public final String getTitle() {
        return title;
    }

    public final int getClockInDays() {
        return clockInDays;
    }

    public final String getActionName() {
        return actionName;
    }

    public final int getCurrentCount() {
        return currentCount;
    }

    public final int getTargetCount() {
        return targetCount;
    }
}
