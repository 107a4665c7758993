/*
 * Wraps a map in a read-only view and passes null through as null.
 */
package net.vallara.autopilot.utils;

import java.util.Collections;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    /**
     * A read-only view; null stays null.
     */
    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        // The result is a view: later changes to the original map show through it.
        return map == null ? null : Collections.unmodifiableMap(map);
    }
}
