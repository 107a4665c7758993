/*
 * Implements DeviceInfo by mapping each getter to a fixed key and reading it through abstract
 * typed accessors, which a subclass backs with real storage. Int, long and boolean reads without a
 * default fall back to 0, 0 and false. A few getters supply their own default or normalise the
 * stored value. toString shows whatever JSON the subclass's toJson builds.
 */
package net.vallara.autopilot.core.serviceManager.service.deviceinfo.prefs;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.serviceManager.service.common.deviceinfo.DeviceInfo;

abstract class AbstractDeviceInfo implements DeviceInfo {

    protected abstract boolean hasKey(String key);

    /**
     * Only the subclass decides what a missing string key yields; the string getters here pass its
     * value through unchanged.
     */
    protected abstract String getString(String key);

    protected abstract int getInt(String key, int defValue);

    /**
     * A missing int key reads as 0, so ids, segments and screen sizes report 0 until something is
     * stored.
     */
    protected int getInt(String key) {
        return getInt(key, 0);
    }

    protected abstract long getLong(String key, long defValue);

    protected long getLong(String key) {
        return getLong(key, 0);
    }

    protected abstract boolean getBoolean(String key, boolean defValue);

    protected boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public String getDeviceId() {
        return getString("KEY_DEVICE_ID");
    }

    @Override
    public String getClientDeviceId() {
        return getString("KEY_CLIENT_DEVICE_ID");
    }

    @Override
    public String getApUid() {
        return getString("KEY_AP_UID");
    }

    @Override
    public String getBundleId() {
        return getString("KEY_BUNDLE_ID");
    }

    @Override
    public String getPlatform() {
        return getString("KEY_PLATFORM");
    }

    @Override
    public boolean isUpgradeFromAppVersionWithoutAutopilot() {
        // Unlike the other flags, this one reads as true when the key was never written.
        return getBoolean("KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT", true);
    }

    @Override
    public int getGdprConsentStatus() {
        // A missing key reads as 0 through getInt, so an unset status and an unknown value such as
        // 5 both come back as 0.
        int result = getInt("KEY_GDPR_CONSENT_STATUS");
        // Any stored value other than 1 or 2 is reported as 0
        switch (result) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public String getCustomerUserId() {
        return getString("KEY_CUSTOMER_USER_ID");
    }

    @Override
    public int getAutopilotId() {
        return getInt("KEY_AUTOPILOT_ID");
    }

    @Override
    public String getOsVersion() {
        return getString("KEY_OS_VERSION");
    }

    @Override
    public String getAppVersion() {
        return getString("KEY_APP_VERSION");
    }

    @Override
    public String getDeviceBrand() {
        return getString("KEY_DEVICE_BRAND");
    }

    @Override
    public String getDeviceModel() {
        return getString("KEY_DEVICE_MODEL");
    }

    @Override
    public String getSdkVersion() {
        return getString("KEY_SDK_VERSION");
    }

    @Override
    public String getJsonId() {
        return getString("KEY_JSON_ID");
    }

    @Override
    public String getAdvertisingId() {
        return getString("KEY_ADVERTISING_ID");
    }

    @Override
    public long getTimezone() {
        // Stored as a long and read as 0 when absent.
        return getLong("KEY_TIMEZONE");
    }

    @Override
    public String getLanguage() {
        return getString("KEY_LANGUAGE");
    }

    @Override
    public String getLocaleCountry() {
        return getString("KEY_LOCALE_COUNTRY");
    }

    @Override
    public String getSimCountry() {
        return getString("KEY_SIM_COUNTRY");
    }

    @Override
    public String toString() {
        // Output depends entirely on the subclass's toJson, so any key it leaves out does not
        // appear here.
        return toJson().toString();
    }

    @Override
    public int getApSegment() {
        return getInt("KEY_AP_SEGMENT");
    }

    @Override
    public int getScreenWidth() {
        return getInt("KEY_SCREEN_WIDTH");
    }

    @Override
    public int getScreenHeight() {
        return getInt("KEY_SCREEN_HEIGHT");
    }

    @Override
    public int getSharedRealTimeReportPropertyVersion() {
        return getInt("KEY_VERSION_OF_SHARED_REAL_TIME_REPORT_PROPERTY");
    }

    @Override
    public int getState() {
        // Active until the server answers otherwise.
        return getInt("KEY_STATE", 1);
    }

    @Override
    public boolean isRestricted() {
        // Consent status 2 is a refusal (UserProperties setEnabled(false)).
        return getGdprConsentStatus() == 2;
    }

    @Override
    public String getConfiguredRegion() {
        return getString("KEY_CONFIGURED_REGION");
    }

    @Override
    public boolean isLocalCaseDisabled() {
        // Reads as false when the key is absent.
        return getBoolean("KEY_LOCAL_CASE_DISABLED");
    }

    /**
     * Subclasses build the JSON that toString prints.
     */
    protected abstract JsonObject toJson();
}
