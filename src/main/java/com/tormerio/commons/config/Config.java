/*
 * Holds the parsed config as one map that each successful load replaces whole. Typed reads walk a
 * key path through the nested maps with MapUtils.
 */
package com.tormerio.commons.config;

import android.content.Context;

import com.tormerio.commons.utils.ConfigParser;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.MapUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The framework config: the asset file named by AppFramework.getConfigName(), read by path
 * (e.g. {"Application", "Rules", "PrivacyUrl"}). Every getter answers its default when the path
 * is missing or holds another type. AppConfig, HSConfig and RemoteConfig read the same values.
 */
public class Config {

    /**
     * Starts empty, so reads before load answer their defaults. It is volatile so that a map
     * swapped in by load is seen by other threads.
     */
    private static volatile Map<String, Object> config = Collections.emptyMap();

    /**
     * A null name, unparsable text, a non-map top level or an unreadable asset all keep the
     * previous map.
     */
    public static void load(Context context, String fileName) {
        if (fileName == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            Map<String, Object> map = ConfigParser.parse(in, ConfigParser.formatOf(fileName));
            if (map != null) {
                config = map;
            }
        } catch (Exception e) {
            Logger.warn("Config", "load " + fileName + " failed: " + e);
        }
    }

    public static Object get(String[] path) {
        return MapUtils.get(config, path);
    }

    public static String getString(String defaultValue, String[] path) {
        Object value = get(path);
        // Maps and lists answer the default; any other value is turned to text, so 42 gives "42".
        return value == null || value instanceof Map || value instanceof List ? defaultValue : String.valueOf(value);
    }

    public static String optString(String defaultValue, String[] path) {
        return getString(defaultValue, path);
    }

    public static int getInt(int defaultValue, String[] path) {
        Object value = get(path);
        // Numbers truncate, so 3.9 gives 3. A string such as " 12 " is trimmed and parsed to 12,
        // and "abc" falls back to the default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value instanceof String ? Integer.parseInt(((String) value).trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(boolean defaultValue, String[] path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Strings match without regard to case, so "TRUE" gives true. "yes", or a missing path
        // (which prints as "null"), gives the default.
        if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
            return Boolean.parseBoolean(String.valueOf(value));
        }
        return defaultValue;
    }

    public static List<?> getList(String[] path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }
}
