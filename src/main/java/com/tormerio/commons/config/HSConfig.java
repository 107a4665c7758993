package com.tormerio.commons.config;

/**
 * Config under its older name; reads the same values as Config.
 */
public class HSConfig {

    public static boolean optBoolean(boolean defaultValue, String... path) {
        return Config.getBoolean(defaultValue, path);
    }

    public static String optString(String defaultValue, String... path) {
        return Config.getString(defaultValue, path);
    }
}
