/*
 * A deprecated static shortcut that reads one boolean parameter from the Autopilot singleton's
 * store for the given key.
 */
package net.vallara.autopilot;

@Deprecated
public class LegacyAutopilot {

    @Deprecated
    public static boolean getBoolean (String key, String paramName, boolean defaultValue) {
        return Autopilot.getInstance().getStore(key).getBoolean(paramName, defaultValue);
    }

}
