/*
 * Adds country, locale, build, screen category and time-zone fields to an event's JSON; a
 * JSONException skips the fields after the failing put.
 */
package com.brinotor.dataanalytics.event.info;

import android.content.res.Configuration;
import android.os.Build;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public static void attach(JSONObject eventJson) {
        try {
            eventJson.put("country", getCountry());
            eventJson.put("device_info_geo_country", getGeoCountry());
            eventJson.put("device_info_brand", Build.BRAND);
            eventJson.put("device_info_category", getCategory());
            eventJson.put("device_info_product", Build.PRODUCT);
            eventJson.put("device_info_os_version", Build.VERSION.SDK_INT);
            eventJson.put("device_info_language", Locale.getDefault().getDisplayLanguage());
            eventJson.put("device_info_timezone_offset_seconds", getTimezoneOffsetSeconds());
        } catch (JSONException e) {
            Logger.error("DA_DeviceInfo", "attach exception: " + e.getMessage());
        }
    }

    /**
     * Returns the same fixed code on every device; the device's own locale country goes to
     * device_info_geo_country.
     */
    private static String getCountry() {
        return "CN";
    }

    private static long getTimezoneOffsetSeconds() {
        // The raw offset ignores daylight saving; e.g. UTC+8 gives 28800000 ms, divided down to
        // 28800 seconds.
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    private static String getGeoCountry() {
        // May be an empty string when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    private static String getCategory() {
        Configuration configuration = AppFramework.getContext().getResources().getConfiguration();
        // Large and xlarge size buckets count as tablet; small, normal and undefined sizes report
        // phone.
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "tablet";
        } else {
            return "phone";
        }
    }
}
