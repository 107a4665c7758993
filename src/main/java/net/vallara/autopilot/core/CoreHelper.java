package net.vallara.autopilot.core;

import android.content.Context;

/**
 * Holds the application context and the running CoreManager for the SDK parts that are not
 * handed one (the provider, the session classes).
 */
public final class CoreHelper {

    private static Context context;
    private static CoreManager coreManager;

    private CoreHelper() {
    }

    public static void init(Context applicationContext) {
        context = applicationContext.getApplicationContext() != null ? applicationContext.getApplicationContext() : applicationContext;
    }

    static void setCoreManager(CoreManager manager) {
        coreManager = manager;
    }

    /**
     * Null before Autopilot.start().
     */
    public static CoreManager getCoreManager() {
        return coreManager;
    }
}
