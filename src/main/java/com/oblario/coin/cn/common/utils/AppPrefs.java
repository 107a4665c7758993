/*
 * Eager singleton whose only method stores the time of the first launch in the default Preferences
 * store.
 */
package com.oblario.coin.cn.common.utils;

import com.selvivo.util.Preferences;

public final class AppPrefs {
    private static final AppPrefs instance = new AppPrefs();

    private AppPrefs() {
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    /**
     * Records the install's first launch time, read by TimeUtils.getFirstLaunchTime.
     */
    public void onFirstLaunch() {
        Preferences prefs = Preferences.getDefault();
        // 0 means nothing is stored yet, so only the first call writes; later calls leave the
        // stored time unchanged.
        if (prefs.getLong("pref_first_launch_time", 0L) == 0L) {
            prefs.putLong("pref_first_launch_time", System.currentTimeMillis());
        }
    }
}
