/*
 * Hands out editors that collect double values by key and finish with apply().
 */
package net.vallara.autopilot;

public interface EditorProvider {

    interface Editor {
        Editor putDouble(String key, double value);

        void apply();
    }

    Editor openEditor();
}
