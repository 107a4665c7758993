package com.tormerio.commons.scheduler;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class LifecycleAwareRunnable implements Runnable {
    private Runnable task;
    LifecycleOwner owner;
    private LifecycleEventObserver observer;

    @Override
    public void run() {
        if (task != null && owner != null) {
            task.run();
            owner.getLifecycle().removeObserver(observer);
        }
    }
}
