/*
 * Posts a task to the main thread after a delay through Threads.
 */
package com.selvivo.util;

public class MainThread {

    public static void postDelayed(Runnable task, long delayMillis) {
        Threads.postOnMainThreadDelayed(task, delayMillis);
    }
}
