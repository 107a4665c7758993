/*
 * Resolves a key to a Store of string, boolean and double parameters.
 */
package net.vallara.autopilot;

public interface StoreProvider {
    Store getStore(String key);
}
