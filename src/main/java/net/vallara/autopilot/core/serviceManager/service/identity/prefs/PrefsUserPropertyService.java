/*
 * Keeps identifier properties in a private SharedPreferences file. init wraps that file in an
 * IdentityStore, which serves all reads. edit returns an editor that collects non-empty values
 * and, on apply, writes only those that differ from what is stored. It also raises KEY_VERSION by
 * one when anything changed. Both the store and the editors open the file by the same name, so
 * applied values show up in later reads.
 */
package net.vallara.autopilot.core.serviceManager.service.identity.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.vallara.autopilot.core.serviceManager.service.builtin.identity.UserPropertyReader;
import net.vallara.autopilot.utils.CollectionUtils;

public final class PrefsUserPropertyService extends UserPropertyService {

    static SharedPreferences openPrefs(Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY_CN", Context.MODE_PRIVATE);
    }

    private IdentityStore store;

    @Override
    protected boolean init() {
        // store stays null until init runs, so getUserProperties and edit need init first.
        store = new IdentityStore(openPrefs(context));
        return true;
    }

    @Override
    public UserPropertyReader getUserProperties() {
        return getStore();
    }

    @Override
    public Editor edit() {
        // Each call gets a new editor with an empty pending map. Values set on one editor are not
        // seen by another until it applies.
        return new PrefsEditor(store, openPrefs(context));
    }

    public IdentityStore getStore() {
        return store;
    }

    final static class PrefsEditor implements Editor {

        private final IdentityStore store;
        private final SharedPreferences prefs;
        /**
         * Maps storage keys to values. A later set for the same key replaces the earlier one.
         * Setters skip null and empty input, so an editor can never clear a stored value.
         */
        private final HashMap<String, Object> pending = new HashMap<>();

        PrefsEditor(IdentityStore store, SharedPreferences prefs) {
            this.store = store;
            this.prefs = prefs;
        }

        /**
         * Writes when the key is absent or holds a different value, and returns whether it wrote.
         * For example, an absent KEY_VERSION is written even if the value equals the default 0.
         */
        private boolean putIfChanged(SharedPreferences.Editor editor, String key, int value) {
            if (hasKey(key) && store.readInt(key) == value)
                return false;

            editor.putInt(key, value);
            return true;
        }

        private boolean putIfChanged(SharedPreferences.Editor editor, String key, String value) {
            if (hasKey(key) && TextUtils.equals(value, store.readString(key)))
                return false;

            editor.putString(key, value);
            return true;
        }

        private boolean putIfChanged(SharedPreferences.Editor editor, String key, Set<String> value) {
            // Compares by set equality, so the same members in any order count as unchanged.
            if (hasKey(key) && store.readStringSet(key).equals(value))
                return false;

            editor.putStringSet(key, value);
            return true;
        }

        private boolean hasKey(String key) {
            return store.hasKey(key);
        }

        @Override
        public Editor setPrimaryImei(String primaryImei) {
            if (!TextUtils.isEmpty(primaryImei))
                pending.put("KEY_PRIMARY_IMEI", primaryImei);
            return this;
        }

        @Override
        public Editor setOthersImei(Set<String> othersImei) {
            // The set is copied, so later changes made by the caller do not reach the pending
            // value.
            if (!CollectionUtils.isEmpty(othersImei))
                pending.put("KEY_OTHERS_IMEI", new HashSet<>(othersImei));
            return this;
        }

        @Override
        public void apply() {

            SharedPreferences.Editor prefsEditor = prefs.edit();
            boolean anyChanged = false;
            // HashMap order does not matter here, because every write goes into one preferences
            // editor that is applied once.
            for (String key : pending.keySet()) {

                boolean isKeyChanged = false;
                switch (key) {
                    case "KEY_PRIMARY_IMEI":
                    case "KEY_ANDROID_ID":
                    case "KEY_OAID":
                    case "mac":
                        isKeyChanged = putIfChanged(prefsEditor, key, (String) pending.get(key));
                        break;
                    case "KEY_OTHERS_IMEI":
                        isKeyChanged = putIfChanged(prefsEditor, key, (Set<String>) pending.get(key));
                        break;
                }
                anyChanged = anyChanged || isKeyChanged;
            }

            // The stored version is increased whenever any value changed.
            if (anyChanged)
                putIfChanged(prefsEditor, "KEY_VERSION", store.getVersion() + 1);

            // One apply carries both the changed values and the new version. For example, stored
            // version 3 and a new OAID result in the OAID and version 4 being written together.
            prefsEditor.apply();
        }

        @Override
        public Editor setOaid(String oaid) {
            if (!TextUtils.isEmpty(oaid))
                pending.put("KEY_OAID", oaid);
            return this;
        }

        @Override
        public Editor setAndroidId(String androidId) {
            if (!TextUtils.isEmpty(androidId))
                pending.put("KEY_ANDROID_ID", androidId);
            return this;
        }

        @Override
        public Editor setMac(String mac) {
            if (!TextUtils.isEmpty(mac))
                pending.put("mac", mac);
            return this;
        }
    }
}
