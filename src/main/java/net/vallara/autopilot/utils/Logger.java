/*
 * A process-wide switch held in a volatile static field gates the debug-level methods. log and
 * debug both write at debug level and info writes at info level, all only while the switch is on;
 * warn ignores it.
 */
package net.vallara.autopilot.utils;

import android.util.Log;

/**
 * SDK log. Debug and info lines are written only after setDebugEnabled(true); warnings always.
 */
public final class Logger {

    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads without
     * locking; it starts as false.
     */
    private static volatile boolean debugEnabled;

    private Logger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Reports the current switch, so callers can skip building messages that would not be written.
     */
    public static boolean isEnabled() {
        return debugEnabled;
    }

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
