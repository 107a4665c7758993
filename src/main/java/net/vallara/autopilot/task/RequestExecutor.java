/*
 * Queues JsonRequests on a fixed thread pool, so their blocking run() and listener callbacks
 * happen off the caller's thread.
 */
package net.vallara.autopilot.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.vallara.autopilot.http.JsonRequest;

/**
 * Runs requests on a fixed pool of at least one thread.
 */
public final class RequestExecutor {

    private final ExecutorService executor;

    public RequestExecutor(int threadCount) {
        // Math.max turns 0 or a negative count into one thread; newFixedThreadPool throws for
        // counts below one.
        executor = Executors.newFixedThreadPool(Math.max(1, threadCount), r -> {
            Thread thread = new Thread(r, "autopilot-request");
            // Daemon threads do not keep the process alive at exit.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(final JsonRequest request) {
        executor.execute(request::run);
    }
}
