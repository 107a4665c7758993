/*
 * Read-only view of stored device identifiers, served through UserPropertyReader and also used by
 * the editor to compare old and new values. Missing keys read as defaults: 0 for ints, an empty
 * string for strings and an empty set for string sets. Callers therefore need hasKey to tell an
 * absent key from a stored default. toJson bundles every value under its storage key for toString.
 */
package net.vallara.autopilot.core.serviceManager.service.identity.prefs;

import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.service.builtin.identity.UserPropertyReader;

class IdentityStore implements UserPropertyReader {

    private final SharedPreferences prefs;

    IdentityStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    protected int readInt(String key) {
        return readInt(key, 0);
    }

    protected int readInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    @Override
    public String getPrimaryImei() {
        return readString("KEY_PRIMARY_IMEI");
    }

    protected String readString(String key) {
        // A missing key gives an empty string, never null.
        return getPrefs().getString(key, "");
    }

    @Override
    public Set<String> getOthersImei() {
        return readStringSet("KEY_OTHERS_IMEI");
    }

    @Override
    public String getOaid() {
        return readString("KEY_OAID");
    }

    protected Set<String> readStringSet(String key) {
        // Copies the stored set, since Android forbids modifying the instance getStringSet
        // returns. Callers may change the result freely.
        return new HashSet<>(getPrefs().getStringSet(key, new HashSet<String>()));
    }

    @Override
    public String getAndroidId() {
        return readString("KEY_ANDROID_ID");
    }

    protected boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    @Override
    public String getMac() {
        return readString("mac");
    }

    /**
     * The version reads 0 until it is first written. The editor raises it by one on each apply
     * that changes something.
     */
    public int getVersion() {
        return readInt("KEY_VERSION");
    }

    /**
     * The other IMEIs come from a HashSet, so their order in the array is not fixed.
     */
    protected JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        JsonHelper.put(jsonObject, "KEY_VERSION", getVersion());
        JsonHelper.put(jsonObject, "KEY_PRIMARY_IMEI", getPrimaryImei());
        JsonArray jsonArray = new JsonArray();
        for (String otherImei : getOthersImei()) {
            jsonArray.add(otherImei);
        }
        JsonHelper.put(jsonObject, "KEY_OTHERS_IMEI", jsonArray);
        JsonHelper.put(jsonObject, "mac", getMac());
        JsonHelper.put(jsonObject, "KEY_ANDROID_ID", getAndroidId());
        JsonHelper.put(jsonObject, "KEY_OAID", getOaid());
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
