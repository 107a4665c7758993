/*
 * start() stores the handler and registers for the application's activity callbacks, of which only
 * started and stopped events are used. A count of started activities drives the sessions; each new
 * session takes the next id from 1, and its end reports that same id.
 */
package com.tormerio.app.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Tracks foreground sessions: a session starts when the first activity of the app starts and ends
 * when the last started one stops. The listener runs on the handler given to start().
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    public interface SessionListener {
        void onSessionStart(int sessionId);

        void onSessionEnd(int sessionId);
    }

    private final Application application;
    private final SessionListener listener;
    /**
     * Null until start(), which is also where registration happens, so no event arrives before it
     * is set.
     */
    private Handler handler;
    private int startedCount;
    private int sessionId;

    public SessionTracker(Context context, SessionListener listener) {
        this.application = (Application) context.getApplicationContext();
        this.listener = listener;
    }

    public void start(Handler handler) {
        this.handler = handler;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value: going from 0 to 1 opens a session.
        if (startedCount++ == 0) {
            // Captured in a final local so the posted lambda reports this id even if another
            // session starts before it runs.
            final int id = ++sessionId;
            handler.post(() -> listener.onSessionStart(id));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps the count from going negative on a stop without a matching start,
        // e.g. for an activity started before registration.
        if (startedCount > 0 && --startedCount == 0) {
            final int id = sessionId;
            handler.post(() -> listener.onSessionEnd(id));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
