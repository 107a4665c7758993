/*
 * Reads and writes, in the shared device-info preferences, the ids the remote config supplies and
 * the config source last applied. State reads the current values through an inner view. Editor
 * batches writes and persists them only on commit.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.vallara.autopilot.core.serviceManager.service.deviceinfo.prefs.DeviceInfoFactory;

/**
 * The writable side of the device info preferences: the ids the remote config gives and the
 * config source last applied.
 */
public final class DeviceInfoStore {
    private final SharedPreferences prefs;

    public DeviceInfoStore(Context context) {
        this.prefs = DeviceInfoFactory.openPrefs(context);
    }

    public State getState() {
        return new State();
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public final class State {
        private State() {
        }

        public boolean isNewSource(String sourceId) {
            // True when the given source differs from the stored one, including when nothing is
            // stored yet and the id is non-null. Two nulls count as the same.
            return !TextUtils.equals(sourceId, prefs.getString("KEY_CONFIG_SOURCE", null));
        }

        /**
         * 1 is active, 2 purged.
         */
        public int getStatus() {
            // With no state stored yet, the device counts as active.
            return prefs.getInt("KEY_STATE", 1);
        }

        public String getDeviceId() {
            return prefs.getString("KEY_DEVICE_ID", "");
        }
    }

    public static final class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor setDeviceId(String deviceId) {
            editor.putString("KEY_DEVICE_ID", deviceId);
            return this;
        }

        public Editor setApUid(String apUid) {
            editor.putString("KEY_AP_UID", apUid);
            return this;
        }

        public Editor markSource(String sourceId) {
            editor.putString("KEY_CONFIG_SOURCE", sourceId);
            return this;
        }

        public void commit() {
            // commit writes to disk before returning, unlike apply; its boolean result is dropped.
            editor.commit();
        }
    }
}
