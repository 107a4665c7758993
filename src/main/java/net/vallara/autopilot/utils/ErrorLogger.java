package net.vallara.autopilot.utils;

import android.content.Context;
import android.util.Log;

/**
 * Errors and warnings of the SDK, always written to the log.
 */
public final class ErrorLogger {

    private static final String TAG = "Autopilot";

    private ErrorLogger() {
    }

    public static void logError(Context context, String msg) {
        Log.e(TAG, msg);
    }

    public static void logWarning(Context context, String msg) {
        Log.w(TAG, msg);
    }
}
