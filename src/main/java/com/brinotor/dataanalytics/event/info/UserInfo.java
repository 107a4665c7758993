/*
 * Stores the client-supplied user id and adds user fields to an event's JSON: that stored id, the
 * device unique id under two names, and a 0–99 segment derived from the unique id. getUserId
 * returns the device unique id, not the stored client id.
 */
package com.brinotor.dataanalytics.event.info;

import android.content.ContentValues;
import android.text.TextUtils;

import com.brinotor.dataanalytics.utils.ProcessPrefs;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.identifier.DeviceIdentifier;
import com.tormerio.commons.storage.PreferenceStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public static ContentValues toContentValues(String userId) {
        ContentValues values = new ContentValues();
        values.put("UserId", userId);
        return values;
    }

    public static String getUserId() {
        return DeviceIdentifier.getUniqueId();
    }

    /**
     * Values without a UserId column are ignored; the stored id is read back by attach.
     */
    public static void saveUserId(ContentValues values) {
        if (null == values) {
            return;
        }

        if (!values.containsKey("UserId")) {
            return;
        }

        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        storage.putString("MMKV_KEY_CLIENT_USER_ID", values.getAsString("UserId"));
    }

    public static boolean attach(JSONObject eventJson) {

        String aaid = DeviceIdentifier.getUniqueId();
        // With no device id, nothing is added and false is returned.
        if (TextUtils.isEmpty(aaid)) {
            return false;
        }

        try {
            PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
            // Empty string when saveUserId has never run.
            String userId = storage.getString("MMKV_KEY_CLIENT_USER_ID", "");
            eventJson.put("user_info_id", userId);
            eventJson.put("user_info_pseudo_id", aaid);
            eventJson.put("user_info_advertising_id", aaid);

            eventJson.put("user_segment", getUserSegment());
            return true;
        } catch (JSONException e) {
            Logger.error("DA_UserInfo", "attach exception: " + e.getMessage());
            return false;
        }
    }

    private static int getUserSegment() {
        String aaid = DeviceIdentifier.getUniqueId();

        // 100 sits outside the 0–99 hash range, marking a missing id.
        if (TextUtils.isEmpty(aaid))
            return 100;

        // E.g. a hash of -1234 becomes 1234, giving segment 34.
        int hashcode = aaid.hashCode();
        hashcode = hashcode > 0 ? hashcode : -hashcode;
        return hashcode % 100;
    }
}
