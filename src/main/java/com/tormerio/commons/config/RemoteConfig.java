package com.tormerio.commons.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The remotely adjustable part of the framework config. No remote source is wired in, so it reads
 * the same values as Config.
 */
public class RemoteConfig {

    public static boolean getBoolean(boolean defaultValue, String... path) {
        return Config.getBoolean(defaultValue, path);
    }

    public static String getString(String defaultValue, String... path) {
        return Config.getString(defaultValue, path);
    }

    /**
     * The list at the path with each item as text, or null when the path holds no list.
     */
    public static List<String> getList(String... path) {
        List<?> list = Config.getList(path);
        if (list == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (Object item : list) {
            result.add(String.valueOf(item));
        }
        return result;
    }
}
