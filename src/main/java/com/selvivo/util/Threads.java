/*
 * One main-looper handler serves every post and removal, so removeOnMainThread also cancels tasks
 * posted by the other methods here.
 */
package com.selvivo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread posting and a background executor.
 */
public class Threads {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool creates threads on demand and reuses idle ones; the threads are daemons, so they
     * do not keep the JVM alive.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Threads-background");
        thread.setDaemon(true);
        return thread;
    });

    public static void postOnMainThreadDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void postOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Same as postOnMainThreadDelayed.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Removes every pending post of that exact Runnable instance.
     */
    public static void removeOnMainThread(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }
}
