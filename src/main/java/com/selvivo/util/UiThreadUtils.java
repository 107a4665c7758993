/*
 * Schedules and cancels delayed main-thread tasks; removal matches the same Runnable instance
 * given to postDelayed.
 */
package com.selvivo.util;

public class UiThreadUtils {

    public static void postDelayed(Runnable task, long delayMillis) {
        Threads.postOnMainThreadDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        Threads.removeOnMainThread(task);
    }
}
