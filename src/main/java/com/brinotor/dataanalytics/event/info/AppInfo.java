/*
 * Adds first-launch time, date and timestamp plus the app version name and code to an event's
 * JSON. The three first-launch values are kept in preference storage: on later launches the stored
 * value is reused, and on the first launch or when nothing is stored a fresh LaunchClock value is
 * taken and saved. All puts share one try, so a failure skips the fields after it.
 */
package com.brinotor.dataanalytics.event.info;

import android.text.TextUtils;

import com.brinotor.dataanalytics.utils.LaunchClock;
import com.brinotor.dataanalytics.utils.ProcessPrefs;
import com.tormerio.app.status.AppStatus;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.storage.PreferenceStorage;

import org.json.JSONObject;

public class AppInfo {
    public static void attach(JSONObject eventJson) {
        try {
            eventJson.put("app_info_first_launch_time", getFirstLaunchTime());
            eventJson.put("app_info_first_launch_date", getFirstLaunchDate());
            eventJson.put("app_info_first_launch_timestamp", getFirstLaunchTimestamp());
            eventJson.put("app_info_version_name", AppStatus.getVersionName());
            eventJson.put("app_info_version_code", AppStatus.getVersionCode());
        } catch (Exception e) {
            Logger.error("DA_AppInfo", "attach exception: " + e.getMessage());
        }
    }

    private static long getFirstLaunchTime() {
        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        // While AppStatus reports a first launch the stored value is skipped, so each attach
        // during that launch stores whatever LaunchClock returns at that call.
        if (!AppStatus.isFirstLaunch()) {
            long timestamp = storage.getLong("MMKV_KEY_FIRST_LAUNCH_TIME", 0L);
            // Zero means nothing stored yet and falls through to take and save a new value.
            if (timestamp != 0) {
                return timestamp;
            }
        }

        long newTimestamp = LaunchClock.getTime();
        storage.putLong("MMKV_KEY_FIRST_LAUNCH_TIME", newTimestamp);
        return newTimestamp;
    }

    private static int getFirstLaunchDate() {
        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        if (!AppStatus.isFirstLaunch()) {
            int date = storage.getInt("MMKV_KEY_FIRST_LAUNCH_DATE", 0);
            if (date != 0) {
                return date;
            }
        }

        int newDate = LaunchClock.getDate();
        storage.putInt("MMKV_KEY_FIRST_LAUNCH_DATE", newDate);
        return newDate;
    }

    private static String getFirstLaunchTimestamp() {
        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        if (!AppStatus.isFirstLaunch()) {
            String time = storage.getString("MMKV_KEY_FIRST_LAUNCH_TIMESTAMP", "");
            // For the string form, an empty value plays the role zero plays above.
            if (!TextUtils.isEmpty(time)) {
                return time;
            }
        }

        String newTime = LaunchClock.getTimestamp();
        storage.putString("MMKV_KEY_FIRST_LAUNCH_TIMESTAMP", newTime);
        return newTime;
    }
}
