package com.tormerio.commons.scheduler;

import androidx.lifecycle.l;
import androidx.lifecycle.n;

public class LifecycleAwareRunnable implements Runnable {
    private Runnable task;
    n owner;
    private l observer;

    @Override
    public void run() {
        if (task != null && owner != null) {
            task.run();
            owner.b().b(observer);
        }
    }
}
