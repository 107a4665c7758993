/*
 * Wraps one SharedPreferences file: the getters read keys with their own defaults, and all writes
 * go through an Editor from edit(). The Editor's setters chain onto a single
 * SharedPreferences.Editor, and nothing is stored until apply() is called. RemoteUpdateTask uses
 * this to stamp dispatch times, and TopicConfigService reads the remote timestamp from it as its
 * config version.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Launch, fetch and event state of the isolated services, kept in preferences so it survives a
 * restart. The first launch time is written on the first construction.
 */
public final class SettingsStore {
    private static final String PREFS_NAME = "autopilot_isolated_settings";

    private final SharedPreferences prefs;
    /**
     * This is generated once per instance, so two instances in the same process would report
     * different ids.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public SettingsStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The time is only written when the key is absent, so later constructions keep the first
        // recorded value.
        if (!prefs.contains("first_launch_time")) {
            prefs.edit().putLong("first_launch_time", System.currentTimeMillis()).apply();
        }
    }

    public String getLastSdkVersion() {
        // This is an empty string until setLastSdkVersion() has stored a version.
        return prefs.getString("last_sdk_version", "");
    }

    public long getLastRemoteConfigTime() {
        // The default of -1 marks that markUpdated() has never run, which keeps it apart from any
        // real time.
        return prefs.getLong("last_remote_config_time", -1);
    }

    public boolean isEventSyncEnabled() {
        // This defaults to true, so syncing is on until the key is written.
        return prefs.getBoolean("event_sync_enabled", true);
    }

    public boolean isTestEventEnabled() {
        return prefs.getBoolean("test_event_enabled", false);
    }

    /**
     * The server timestamp of the last applied remote config, 0 before the first.
     */
    public long getTimestamp() {
        return prefs.getLong("remote_timestamp", 0);
    }

    public long getFirstLaunchTime() {
        return prefs.getLong("first_launch_time", 0);
    }

    public Long getLastDispatchTime() {
        // Unlike the other getters, this returns null rather than a default when the key has never
        // been written, so callers can tell "never dispatched" apart from time 0.
        return prefs.contains("last_dispatch_time") ? prefs.getLong("last_dispatch_time", 0) : null;
    }

    /**
     * A new id for each process.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getPendingCloseEvent() {
        return prefs.getString("pending_close_event", null);
    }

    public boolean isActiveLogged() {
        return prefs.getBoolean("active_logged", false);
    }

    /**
     * Each call starts a separate batch, so changes made through one Editor are only stored when
     * that Editor's apply() runs.
     */
    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public static final class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor setPopupPending(boolean pending) {
            editor.putBoolean("popup_pending", pending);
            return this;
        }

        public Editor setTimestamp(long timestamp) {
            editor.putLong("remote_timestamp", timestamp);
            return this;
        }

        /**
         * Records now as the time of the last applied remote config.
         */
        public Editor markUpdated() {
            editor.putLong("last_remote_config_time", System.currentTimeMillis());
            return this;
        }

        public Editor setLastDispatchTime(long time) {
            editor.putLong("last_dispatch_time", time);
            return this;
        }

        public Editor setLastSdkVersion(String version) {
            editor.putString("last_sdk_version", version);
            return this;
        }

        /**
         * Null clears the pending event.
         */
        public Editor setPendingCloseEvent(JsonObject event) {
            if (event == null) {
                editor.remove("pending_close_event");
            } else {
                // The event is stored as JSON text, which getPendingCloseEvent() returns as the
                // same string.
                editor.putString("pending_close_event", event.toString());
            }
            return this;
        }

        public Editor markActiveLogged() {
            editor.putBoolean("active_logged", true);
            return this;
        }

        public void apply() {
            // SharedPreferences.apply() updates the in-memory values at once and writes to disk in
            // the background, so the getters see the changes right away.
            editor.apply();
        }
    }
}
