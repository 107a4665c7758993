package net.vallara.autopilot;

/**
 * One key of a Store.
 */
public interface Entry {
    String getKey();

    String getString(String defaultValue);
}
