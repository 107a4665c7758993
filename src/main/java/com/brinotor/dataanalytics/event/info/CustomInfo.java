/*
 * Keeps custom properties as one JSON object in memory, mirrored as a string in preference
 * storage, and copies them into each event's JSON. loadFromStore must run before saveToStore or
 * attach; without it attach throws in debug builds and adds nothing otherwise, while saveToStore
 * starts from an empty object. Each save rewrites the whole stored object.
 */
package com.brinotor.dataanalytics.event.info;

import android.content.ContentValues;
import android.text.TextUtils;

import com.brinotor.dataanalytics.utils.ProcessPrefs;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.PreferenceStorage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomInfo {
    private static JSONObject customJson;

    /**
     * Uses the same column names saveToStore checks, so its result can be passed straight back in.
     */
    public static ContentValues toContentValues(String key, float value) {
        ContentValues values = new ContentValues();
        values.put("CustomPropertyKey", key);
        values.put("CustomPropertyValue", value);
        return values;
    }

    public static void loadFromStore() {
        try {
            PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
            String customJsonStr = storage.getString("MMKV_KEY_CUSTOM_PROPERTY", "");
            if (TextUtils.isEmpty(customJsonStr)) {
                return;
            }

            try {
                customJson = new JSONObject(customJsonStr);
            } catch (JSONException ignored) {
            }
        } finally {
            // Runs on every path, including the early return and a parse failure, so customJson is
            // non-null afterwards; a failed parse on a later call keeps the previous object.
            if (customJson == null) {
                customJson = new JSONObject();
            }
        }
    }

    public static void saveToStore(ContentValues values) {
        if (null == values) {
            return;
        }

        if (!values.containsKey("CustomPropertyKey") || !values.containsKey("CustomPropertyValue")) {
            return;
        }

        if (null == customJson) {
            if (AppFramework.debugging) {
                throw new RuntimeException("custom info json is null, should not happen");
            } else {
                customJson = new JSONObject();
            }
        }


        try {
            // The value is the one stored by toContentValues; a repeated key replaces the earlier
            // value.
            customJson.put(values.getAsString("CustomPropertyKey"), values.get("CustomPropertyValue"));
        } catch (JSONException ignored) {
        }

        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        storage.putString("MMKV_KEY_CUSTOM_PROPERTY", customJson.toString());
    }

    public static void attach(JSONObject eventJson) {
        if (null == customJson) {
            if (AppFramework.debugging) {
                throw new RuntimeException("custom info json is null, should not happen");
            }
            return;
        }

        Iterator<String> keys = customJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A custom key with the same name as a field already in the event replaces that
                // field.
                eventJson.put(key, customJson.get(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
