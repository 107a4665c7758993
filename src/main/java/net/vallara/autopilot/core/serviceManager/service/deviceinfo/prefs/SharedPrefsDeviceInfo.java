/*
 * Backs the abstract device-info getters with a single SharedPreferences instance, passing each
 * typed read straight to it along with the caller's default. A missing string reads as the empty
 * string. When no non-empty AP uid is stored, the value comes from ApUidProvider. toJson gathers
 * the results of most public getters into a JsonObject under the same key names, and toString
 * prints that object.
 */
package net.vallara.autopilot.core.serviceManager.service.deviceinfo.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonHelper;

public final class SharedPrefsDeviceInfo extends AbstractDeviceInfo {
    private final SharedPreferences prefs;
    private final Context context;

    /**
     * Package-private, so instances are created within this package. The context is used only for
     * the AP uid fallback.
     */
    SharedPrefsDeviceInfo(Context context, SharedPreferences prefs) {
        this.prefs = prefs;
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    protected int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    @Override
    protected long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    @Override
    protected boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    @Override
    public String getApUid() {
        String apUid = super.getApUid();
        // TextUtils.isEmpty treats both null and the empty-string default as "nothing stored", so
        // either case reaches the provider.
        if (!TextUtils.isEmpty(apUid)) {
            return apUid;
        }

        // Nothing stored yet, ask the provider for one
        return ApUidProvider.getApUid(context);
    }

    @Override
    protected String getString(String key) {
        // Absent keys give the empty string rather than null; getApUid relies on this when it
        // checks emptiness.
        return getPrefs().getString(key, "");
    }

    @Override
    protected boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    @Override
    protected JsonObject toJson() {
        // Calls the public getters rather than reading the preferences directly, so the JSON holds
        // normalised values. For example, a stored consent status of 5 appears as 0, and a missing
        // AP uid appears as the provider's value.
        JsonObject obj = new JsonObject();
        JsonHelper.put(obj, "KEY_DEVICE_ID", getDeviceId());
        JsonHelper.put(obj, "KEY_CLIENT_DEVICE_ID", getClientDeviceId());
        JsonHelper.put(obj, "KEY_AP_UID", getApUid());
        JsonHelper.put(obj, "KEY_BUNDLE_ID", getBundleId());
        JsonHelper.put(obj, "KEY_PLATFORM", getPlatform());
        JsonHelper.put(obj, "KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT", isUpgradeFromAppVersionWithoutAutopilot());

        JsonHelper.put(obj, "KEY_GDPR_CONSENT_STATUS", getGdprConsentStatus());
        JsonHelper.put(obj, "KEY_CUSTOMER_USER_ID", getCustomerUserId());
        JsonHelper.put(obj, "KEY_AUTOPILOT_ID", getAutopilotId());
        JsonHelper.put(obj, "KEY_OS_VERSION", getOsVersion());
        JsonHelper.put(obj, "KEY_APP_VERSION", getAppVersion());
        JsonHelper.put(obj, "KEY_DEVICE_BRAND", getDeviceBrand());
        JsonHelper.put(obj, "KEY_DEVICE_MODEL", getDeviceModel());
        JsonHelper.put(obj, "KEY_SDK_VERSION", getSdkVersion());
        JsonHelper.put(obj, "KEY_JSON_ID", getJsonId());
        JsonHelper.put(obj, "KEY_ADVERTISING_ID", getAdvertisingId());
        JsonHelper.put(obj, "KEY_TIMEZONE", getTimezone());
        JsonHelper.put(obj, "KEY_LANGUAGE", getLanguage());
        JsonHelper.put(obj, "KEY_LOCALE_COUNTRY", getLocaleCountry());
        JsonHelper.put(obj, "KEY_SIM_COUNTRY", getSimCountry());
        JsonHelper.put(obj, "KEY_AP_SEGMENT", getApSegment());
        JsonHelper.put(obj, "KEY_SCREEN_WIDTH", getScreenWidth());
        JsonHelper.put(obj, "KEY_SCREEN_HEIGHT", getScreenHeight());
        JsonHelper.put(obj, "KEY_VERSION_OF_SHARED_REAL_TIME_REPORT_PROPERTY", getSharedRealTimeReportPropertyVersion());
        return obj;
    }
}
