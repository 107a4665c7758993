package net.vallara.autopilot.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which one_time values have fired in this process. The first check of a value fires it.
 */
public final class OneTimeTriggers {

    private static final Set<String> fired = Collections.synchronizedSet(new HashSet<String>());

    private OneTimeTriggers() {
    }

    public static boolean isTriggered(String value) {
        return !fired.add(value);
    }
}
