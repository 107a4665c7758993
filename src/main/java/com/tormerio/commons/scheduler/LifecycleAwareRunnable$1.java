package com.tormerio.commons.scheduler;

import android.os.Handler;

import androidx.lifecycle.h;
import androidx.lifecycle.l;
import androidx.lifecycle.n;

class LifecycleAwareRunnable$1 implements l {
    Handler handler;
    h.a_2 expectedEvent;
    LifecycleAwareRunnable runnable;

    @Override
    public void a(n source, h.a_2 event) {
        if (event == expectedEvent) {
            if (runnable.owner != null) {
                runnable.owner.b().b(this);
            }
            handler.removeCallbacks(runnable);
        }
    }
}
