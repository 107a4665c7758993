/*
 * Settings are changed through an editor whose put methods return the editor, so calls chain
 * before apply().
 */
package net.vallara.autopilot;

public interface Settings {
    SettingsEditor edit();

    interface SettingsEditor {
        SettingsEditor putString(final String value);
        SettingsEditor putBoolean(final boolean value);
        void apply();
    }
}
