/*
 * Keeps a count of started activities whose class names are not excluded, and fires the background
 * event when that count drops from one to zero. Only the started and stopped callbacks do work;
 * the other lifecycle callbacks are empty. For example, A starts (1), B starts (2), A stops (1), B
 * stops (0), which dispatches enterBackground with the current time.
 */
package net.vallara.autopilot.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

import net.vallara.autopilot.core.CoreHelper;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventDispatcher;

/**
 * Counts the started activities, less the excluded ones (by class name). When the last one
 * stops, the app has gone to the background and the EventDispatcher tells its listeners.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private final List<String> excludedActivities;
    /**
     * Number of tracked activities that are started and not yet stopped; the guard in
     * onActivityStopped keeps it from going below zero.
     */
    private int started;

    public ActivityLifecycleTracker(List<String> excludedActivities) {
        this.excludedActivities = excludedActivities;
    }

    private boolean isTracked(Activity activity) {
        // Exact match on the fully qualified class name, so a subclass of an excluded activity is
        // still counted.
        return !excludedActivities.contains(activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isTracked(activity)) {
            started++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop with no counted start, such as one for an activity already running when the
        // tracker was registered, is ignored. Without this guard the count would go negative and
        // never reach zero on a later transition.
        if (!isTracked(activity) || started == 0) {
            return;
        }
        started--;
        // Fires only on the step to zero: when the next activity starts before the previous one
        // stops, the count never reaches zero and no event is sent.
        if (started == 0) {
            CoreManager coreManager = CoreHelper.getCoreManager();
            // Without a CoreManager or dispatcher the event is dropped, but the counter has still
            // been updated.
            EventDispatcher dispatcher = coreManager == null ? null : coreManager.getService(EventDispatcher.class);
            if (dispatcher != null) {
                dispatcher.dispatchEnterBackground(System.currentTimeMillis());
            }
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
