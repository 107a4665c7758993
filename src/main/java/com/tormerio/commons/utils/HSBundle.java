/*
 * Stores notification values by key in a hash map; a later put under the same key replaces the
 * earlier value.
 */
package com.tormerio.commons.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values posted with a NotificationCenter notification.
 */
public class HSBundle {

    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        // A missing key gives null.
        return value == null ? null : String.valueOf(value);
    }
}
