package net.vallara.autopilot.core.serviceManager.service.common.deviceinfo;

/**
 * What the SDK knows about this device and app. getState(): 1 = active (uploads run), 2 = purge
 * (stored events are dropped), anything else = wait.
 */
public interface DeviceInfo {

    String getDeviceId();

    String getClientDeviceId();

    String getApUid();

    String getBundleId();

    String getPlatform();

    boolean isUpgradeFromAppVersionWithoutAutopilot();

    int getGdprConsentStatus();

    String getCustomerUserId();

    int getAutopilotId();

    String getOsVersion();

    String getAppVersion();

    String getDeviceBrand();

    String getDeviceModel();

    String getSdkVersion();

    String getJsonId();

    String getAdvertisingId();

    long getTimezone();

    String getLanguage();

    String getLocaleCountry();

    String getSimCountry();

    int getApSegment();

    int getScreenWidth();

    int getScreenHeight();

    int getSharedRealTimeReportPropertyVersion();

    int getState();

    boolean isRestricted();

    String getConfiguredRegion();

    boolean isLocalCaseDisabled();

    default long getTimeZone() {
        return getTimezone();
    }

    default int getSegment() {
        return getApSegment();
    }

    /**
     * The SIM country, else the locale country.
     */
    default String getRegion() {
        String sim = getSimCountry();
        return sim == null || sim.isEmpty() ? getLocaleCountry() : sim;
    }
}
