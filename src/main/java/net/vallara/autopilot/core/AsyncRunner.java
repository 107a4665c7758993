package net.vallara.autopilot.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One background thread for the SDK's own work: one-off tasks run in order, repeating tasks are
 * scheduled on the same thread.
 */
public final class AsyncRunner {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "autopilot-async");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    private AsyncRunner() {
    }

    public static void runAsync(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        runAsync(runnable);
    }

    public static void execute(Runnable runnable) {
        runAsync(runnable);
    }

    /**
     * Runs after delay ms, then every period ms until cancel(runnable). Scheduling the same
     * runnable again replaces the earlier schedule.
     */
    public static void schedule(Runnable runnable, long delay, long period) {
        cancel(runnable);
        scheduled.put(runnable, EXECUTOR.scheduleAtFixedRate(runnable, delay, period, TimeUnit.MILLISECONDS));
    }

    public static void cancel(Runnable runnable) {
        ScheduledFuture<?> future = scheduled.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }
}
