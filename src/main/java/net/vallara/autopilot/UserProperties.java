package net.vallara.autopilot;

/**
 * The app's user properties. Settings and EditorProvider are the same editor under older names.
 */
public interface UserProperties {

    Editor edit();

    /**
     * Setters chain; apply() writes them all.
     */
    interface Editor extends Settings.SettingsEditor, EditorProvider.Editor {
        Editor setUserId(String userId);

        Editor setEnabled(boolean enabled);

        Editor put(String key, double value);

        @Override
        Editor putString(String value);

        @Override
        Editor putBoolean(boolean value);

        @Override
        Editor putDouble(String key, double value);
    }
}
