/*
 * A single-method callback that hands one string result to the caller.
 */
package net.vallara.autopilot;

public interface StringCallback {
    void onResult(String value);
}
