/*
 * Returns a string for a namespace; note that the default value comes first and the namespace
 * second.
 */
package net.vallara.autopilot;

public interface StringProvider {
    String getString(String defValue, String namespace);
}
