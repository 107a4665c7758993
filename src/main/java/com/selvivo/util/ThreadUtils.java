/*
 * Posts a delayed task to the main thread through Threads, the same as MainThread.postDelayed.
 */
package com.selvivo.util;

public class ThreadUtils {

    public static void postDelayed(Runnable task, long delayMillis) {
        Threads.postOnMainThreadDelayed(task, delayMillis);
    }
}
