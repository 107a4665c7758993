/*
 * Each file name maps to one cached wrapper, created lazily under the class lock; every read and
 * write goes to the platform SharedPreferences for that name at call time. Writes use apply(), so
 * they reach disk asynchronously but are visible at once to later reads in the same process.
 */
package com.selvivo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.framework.AppFramework;

import java.util.HashMap;
import java.util.Map;

/**
 * Named SharedPreferences files of the app. PreferenceProvider serves the same files to other
 * processes.
 */
public class Preferences {

    /**
     * Guarded by the synchronized get and never cleared, so a wrapper lives as long as the
     * process.
     */
    private static final Map<String, Preferences> instances = new HashMap<>();

    private final String name;

    private Preferences(String name) {
        this.name = name;
    }

    public static synchronized Preferences get(String name) {
        Preferences preferences = instances.get(name);
        if (preferences == null) {
            preferences = new Preferences(name);
            instances.put(name, preferences);
        }
        return preferences;
    }

    public static Preferences getDefault() {
        // Same file name as Android's default shared preferences, e.g. "com.example_preferences".
        return get(AppFramework.getContext().getPackageName() + "_preferences");
    }

    /**
     * Looked up on each call rather than kept; the platform returns the same instance for the same
     * name.
     */
    private SharedPreferences sp() {
        return AppFramework.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return sp().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return sp().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean contains(String key) {
        return sp().contains(key);
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * Adds one to the stored int (0 when absent) and returns the new value.
     */
    public synchronized int incrementAndGetInt(String key) {
        // The lock on this wrapper keeps the read and write together, so two callers through it
        // cannot both read 4 and both write 5.
        int value = getInt(key, 0) + 1;
        putInt(key, value);
        return value;
    }

    /**
     * Runs the task the first time a token is seen in this file, i.e. once per install.
     */
    public void runOnce(Runnable task, String token) {
        // Check and set happen under the lock, so of two concurrent calls with the same token only
        // one runs the task.
        synchronized (this) {
            if (getBoolean("run_once_" + token, false)) {
                return;
            }
            // The flag is stored before the task runs, so a task that throws is not run again.
            putBoolean("run_once_" + token, true);
        }
        // Runs outside the lock, so a slow task does not block other runOnce callers.
        task.run();
    }
}
