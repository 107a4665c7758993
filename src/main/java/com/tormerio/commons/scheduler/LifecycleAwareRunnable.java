/*
 * Wraps a task for posting to a Handler and pairs it with an observer that removes the pending
 * post once the owner's lifecycle reaches a chosen event. After the task runs, the wrapper
 * unregisters that observer; when the event comes first, the observer unregisters itself and
 * cancels the post.
 */
package com.tormerio.commons.scheduler;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class LifecycleAwareRunnable implements Runnable {
    private Runnable task;
    LifecycleOwner owner;
    private LifecycleEventObserver observer;

    @Override
    public void run() {
        // The fields are assigned elsewhere in the package, and until both task and owner are set,
        // run does nothing.
        if (task != null && owner != null) {
            task.run();
            owner.getLifecycle().removeObserver(observer);
        }
    }

    /**
     * Cancels the runnable's pending run on the handler when the owner reaches the expected event.
     */
    static class CancelOnEventObserver implements LifecycleEventObserver {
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
}
