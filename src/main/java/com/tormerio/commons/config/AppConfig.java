/*
 * Forwards typed config reads to Config with the same default and path, so every getter answers
 * the default when the path is missing or holds another type.
 */
package com.tormerio.commons.config;

/**
 * The app's view of the framework config; reads the same values as Config.
 */
public class AppConfig {

    public static boolean getBoolean(boolean defaultValue, String... path) {
        return Config.getBoolean(defaultValue, path);
    }

    /**
     * Same lookup as getBoolean; the opt prefix changes nothing here.
     */
    public static boolean optBoolean(boolean defaultValue, String... path) {
        return Config.getBoolean(defaultValue, path);
    }

    public static int getInteger(int defaultValue, String... path) {
        return Config.getInt(defaultValue, path);
    }

    public static String getString(String defaultValue, String... path) {
        return Config.getString(defaultValue, path);
    }

    public static String optString(String defaultValue, String... path) {
        return Config.getString(defaultValue, path);
    }
}
