package com.tormerio.commons.scheduler;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class LifecycleAwareRunnable$1 implements LifecycleEventObserver {
    Handler handler;
    Lifecycle.Event expectedEvent;
    LifecycleAwareRunnable runnable;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == expectedEvent) {
            if (runnable.owner != null) {
                runnable.owner.getLifecycle().removeObserver(this);
            }
            handler.removeCallbacks(runnable);
        }
    }
}
