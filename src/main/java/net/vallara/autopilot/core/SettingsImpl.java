/*
 * Writes user properties into the device-info SharedPreferences that DeviceInfoFactory opens.
 * Every edit() or openEditor() call wraps a fresh SharedPreferences.Editor, the setters only stage
 * values on it, and nothing is stored until apply(). putString, putBoolean and putDouble are
 * aliases for setUserId, setEnabled and put.
 */
package net.vallara.autopilot.core;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.autopilot.EditorProvider;
import net.vallara.autopilot.Settings;
import net.vallara.autopilot.UserProperties;
import net.vallara.autopilot.core.serviceManager.service.deviceinfo.prefs.DeviceInfoFactory;

/**
 * User properties, written into the device-info preferences: the user id as
 * KEY_CUSTOMER_USER_ID, enabled as consent status 1 (true) or 2 (false), and each named number as
 * "KEY_USER_PROPERTY_" + name.
 */
public final class SettingsImpl implements UserProperties, Settings, EditorProvider {

    private final Context context;

    public SettingsImpl(Context context) {
        this.context = context;
    }

    @Override
    public UserProperties.Editor edit() {
        // openPrefs runs on each edit, so two editors stage changes separately and each apply()
        // commits only its own.
        return new PrefsEditor(DeviceInfoFactory.openPrefs(context).edit());
    }

    @Override
    public EditorProvider.Editor openEditor() {
        return edit();
    }

    private static final class PrefsEditor implements UserProperties.Editor {

        private final SharedPreferences.Editor editor;

        PrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public UserProperties.Editor setUserId(String userId) {
            editor.putString("KEY_CUSTOMER_USER_ID", userId);
            return this;
        }

        @Override
        public UserProperties.Editor setEnabled(boolean enabled) {
            // This editor writes only 1 or 2 here, stored as an int.
            editor.putInt("KEY_GDPR_CONSENT_STATUS", enabled ? 1 : 2);
            return this;
        }

        @Override
        public UserProperties.Editor put(String key, double value) {
            // The number is stored as text, e.g. put("age", 30) writes "30.0" under
            // KEY_USER_PROPERTY_age.
            editor.putString("KEY_USER_PROPERTY_" + key, String.valueOf(value));
            return this;
        }

        @Override
        public UserProperties.Editor putString(String value) {
            return setUserId(value);
        }

        @Override
        public UserProperties.Editor putBoolean(boolean value) {
            return setEnabled(value);
        }

        @Override
        public UserProperties.Editor putDouble(String key, double value) {
            return put(key, value);
        }

        @Override
        public void apply() {
            // apply() writes asynchronously and returns at once.
            editor.apply();
        }
    }
}
