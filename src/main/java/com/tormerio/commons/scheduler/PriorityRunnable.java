/*
 * Runs a delegate after lowering the current thread to background priority, which is not restored
 * afterwards.
 */
package com.tormerio.commons.scheduler;

import android.os.Process;

public class PriorityRunnable implements Runnable {
    private Runnable delegate;

    public PriorityRunnable(Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        delegate.run();
    }
}
