/*
 * Walks a key path through nested maps and stops with null as soon as a step lands on something
 * that is not a map.
 */
package com.tormerio.commons.utils;

import java.util.List;
import java.util.Map;

/**
 * Path lookups in nested maps such as the ones ConfigParser returns.
 */
public class MapUtils {

    public static Object get(Map<?, ?> map, String... path) {
        Object value = map;
        // An empty path returns the map itself; e.g. {A:{B:1}} gives 1 for A,B and null for A,B,C.
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public static int getInt(Map<?, ?> map, String... path) {
        Object value = get(map, path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // A non-numeric string throws NumberFormatException here, and a missing value gives 0.
        return value instanceof String ? Integer.parseInt(((String) value).trim()) : 0;
    }

    public static String getString(Map<?, ?> map, String... path) {
        Object value = get(map, path);
        return value == null ? null : String.valueOf(value);
    }

    public static List<?> getList(Map<?, ?> map, String... path) {
        Object value = get(map, path);
        return value instanceof List ? (List<?>) value : null;
    }
}
