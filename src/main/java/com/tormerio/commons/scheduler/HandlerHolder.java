/*
 * Creates one Handler on the main looper when the class loads, so runnables posted through it run
 * on the main thread.
 */
package com.tormerio.commons.scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the one main-looper Handler of the process.
 */
final class HandlerHolder {

    private static final HandlerHolder instance = new HandlerHolder();

    private final Handler handler = new Handler(Looper.getMainLooper());

    static HandlerHolder getInstance() {
        return instance;
    }

    Handler getHandler() {
        return handler;
    }
}
