/*
 * Reports launch-related events to a listener five seconds after start is called. On the given
 * looper it checks in turn for an OS upgrade, a first launch and an app upgrade, then hooks the
 * default uncaught-exception handler and asks for the city. The two upgrade checks keep the last
 * seen version in preference storage and compare against it on the next launch. The exception and
 * city events arrive later, from their own callbacks.
 */
package com.brinotor.dataanalytics.launch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brinotor.dataanalytics.event.Event;
import com.brinotor.dataanalytics.utils.LocationUtils;
import com.brinotor.dataanalytics.utils.ProcessPrefs;
import com.tormerio.app.status.AppStatus;
import com.tormerio.commons.storage.PreferenceStorage;

public class LaunchTracker {
    /**
     * Receives each Event object; delivering or storing it is left to the implementer.
     */
    public interface LaunchListener {
        void onEvent(Event event);
    }

    private void trackLocation(final LaunchListener listener) {
        LocationUtils.resolveCity(new LocationUtils.CityCallback() {
            @Override
            public void onCityResolved(String cityName) {
                if (listener != null) {
                    // cityName is a String, so this uses the varargs constructor and yields the
                    // pair city=cityName.
                    listener.onEvent(
                            new Event("locate_success",
                                    "city", cityName));
                }
            }
        });
    }

    private void trackUncaughtException(final LaunchListener listener) {
        // The previous handler is kept and called after reporting, so existing crash handling
        // still runs; each start call wraps the handler once more.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (listener != null) {
                    // No parameters: the varargs constructor gets an empty array, so the event
                    // JSON has no extra fields.
                    listener.onEvent(new Event("app_exception"));
                }
                previousHandler.uncaughtException(t, e);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    private void trackOsUpgrade(LaunchListener listener) {
        int currentVersion = Build.VERSION.SDK_INT;
        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        int previousVersion = storage.getInt("MMKV_KEY_PREVIOUS_OS_VERSION", 0);
        // E.g. stored 30, current 33 reports os_upgrade with previous_os_version=30 and stores 33;
        // an equal or lower current version changes nothing.
        if (currentVersion > previousVersion && previousVersion != 0) {
            if (listener != null) {
                listener.onEvent(new Event("os_upgrade",
                        "previous_os_version", previousVersion));
            }
            // Written again after an upgrade is detected, so the same upgrade is not reported
            // twice.
            storage.putInt("MMKV_KEY_PREVIOUS_OS_VERSION", currentVersion);
        } else if (previousVersion == 0) {
            // Nothing recorded yet: this version is kept for the next launch to compare with.
            storage.putInt("MMKV_KEY_PREVIOUS_OS_VERSION", currentVersion);
        }
    }

    private void trackFirstLaunch(LaunchListener listener) {
        boolean firstLaunch = AppStatus.isFirstLaunch();
        if (firstLaunch) {
            if (listener != null) {
                listener.onEvent(new Event("first_launch"));
            }
        }
    }

    private void trackAppUpgrade(LaunchListener listener) {
        int currentVersion = AppStatus.getVersionCode();
        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        int previousVersion = storage.getInt("MMKV_KEY_PREVIOUS_APP_VERSION", 0);
        // Same rule as for the OS version, using the app version code; a downgrade leaves the
        // stored code unchanged.
        if (currentVersion > previousVersion && previousVersion != 0) {
            if (listener != null) {
                listener.onEvent(new Event("app_upgrade",
                        "previous_version_code", previousVersion));
            }
            storage.putInt("MMKV_KEY_PREVIOUS_APP_VERSION", currentVersion);
        } else if (previousVersion == 0) {
            // Nothing recorded yet: this version is kept for the next launch to compare with.
            storage.putInt("MMKV_KEY_PREVIOUS_APP_VERSION", currentVersion);
        }
    }

    public void start(Looper looper, final LaunchListener listener) {
        Handler handler = new Handler(looper);
        // All five trackers run once, in this order, on the looper's thread after the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackOsUpgrade(listener);
                trackFirstLaunch(listener);
                trackAppUpgrade(listener);
                trackUncaughtException(listener);
                trackLocation(listener);
            }
        }, 5000);
    }
}
