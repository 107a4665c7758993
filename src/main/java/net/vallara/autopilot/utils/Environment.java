package net.vallara.autopilot.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class Environment {

    private Environment() {
    }

    /**
     * True for a debuggable app. A null context gives false.
     */
    public static boolean isDebugMode(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
