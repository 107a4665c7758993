/*
 * Checks two scheduling helpers and one lifecycle observer. HandlerProvider's main handler runs
 * posted work on the main looper thread. PriorityRunnable runs its task at background thread
 * priority. LifecycleAwareRunnable.CancelOnEventObserver removes a pending runnable, and itself,
 * only on the event it was given.
 */
package com.tormerio.commons.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.tormerio.app.framework.AppFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class SchedulerTest {

    @Test
    public void mainHandlerAndPriorityRunnable() throws Exception {
        List<String> ran = new ArrayList<>();
        HandlerProvider.getMainHandler().postDelayed(() -> ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other"), 100);
        // Robolectric's main looper is paused, so the delayed post runs only when the clock is
        // moved on by the full 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(List.of("main"), ran);

        // Integer.MIN_VALUE marks that the task never ran, since no thread priority takes that
        // value.
        AtomicInteger priority = new AtomicInteger(Integer.MIN_VALUE);
        Thread worker = new Thread(new PriorityRunnable(() -> priority.set(Process.getThreadPriority(Process.myTid()))));
        worker.start();
        // join both waits for the task and makes the priority it wrote visible to this thread
        // before the assert.
        worker.join();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority.get());
    }

    @Test
    public void lifecycleObserverCancelsPendingRunOnExpectedEvent() {
        LifecycleOwner[] owner = new LifecycleOwner[1];
        // createUnsafe skips the main-thread check. The one-element array lets the registry and
        // its owner refer to each other, because the lambda reads owner[0] only when it is called,
        // after the owner is assigned.
        LifecycleRegistry registry = LifecycleRegistry.createUnsafe(() -> owner[0].getLifecycle());
        owner[0] = () -> registry;
        registry.setCurrentState(Lifecycle.State.RESUMED);

        LifecycleAwareRunnable runnable = new LifecycleAwareRunnable();
        runnable.owner = owner[0];
        // The observer's fields are set by hand: the handler holding the pending post, the event
        // to react to, and the runnable to remove.
        LifecycleAwareRunnable.CancelOnEventObserver observer = new LifecycleAwareRunnable.CancelOnEventObserver();
        observer.handler = new Handler(Looper.getMainLooper());
        observer.expectedEvent = Lifecycle.Event.ON_DESTROY;
        observer.runnable = runnable;
        registry.addObserver(observer);
        observer.handler.postDelayed(runnable, 1000);

        // ON_PAUSE is not the expected event, so the observer stays registered. ON_DESTROY makes
        // it unregister itself and take the 1000 ms post off the handler before it could run.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertEquals(1, registry.getObserverCount());
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertEquals(0, registry.getObserverCount());
        assertFalse(observer.handler.hasCallbacks(runnable));
    }
}
