/*
 * At init, writes the current device facts and SDK config values into the shared device-info
 * preferences, then builds a DeviceInfo over the same file. Init fails when ConfigService is
 * absent. The keys the remote config writes (device id, ap uid, state) are not among those written
 * here, so their stored values survive a restart. Config changes are accepted but ignored.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.device;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.builtin.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.common.deviceinfo.DeviceInfo;
import net.vallara.autopilot.core.serviceManager.service.deviceinfo.prefs.DeviceInfoFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

/**
 * Hands out the device info. On start it writes what the device and the SDK config tell now;
 * the ids the server gives (device id, ap uid, state) are written by the remote config.
 */
public class DeviceInfoService extends ManagedService implements ConfigCallback {

    private DeviceInfo deviceInfo;

    @Override
    protected boolean init() {
        ConfigService configService = getService(ConfigService.class);
        if (configService == null) {
            return false;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Locale locale = Locale.getDefault();
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the DeviceInfo created right after already sees these values. The timezone is the raw
        // offset from UTC in milliseconds, without daylight saving; for example, a UTC+8 zone
        // gives 28800000.
        DeviceInfoFactory.openPrefs(context).edit()
                .putString("KEY_BUNDLE_ID", context.getPackageName())
                .putString("KEY_PLATFORM", "android")
                .putString("KEY_OS_VERSION", Build.VERSION.RELEASE)
                .putString("KEY_APP_VERSION", getAppVersion())
                .putString("KEY_DEVICE_BRAND", Build.BRAND)
                .putString("KEY_DEVICE_MODEL", Build.MODEL)
                .putString("KEY_SDK_VERSION", configService.getSdkVersion())
                .putInt("KEY_AUTOPILOT_ID", configService.getAutopilotId())
                .putLong("KEY_TIMEZONE", TimeZone.getDefault().getRawOffset())
                .putString("KEY_LANGUAGE", locale.getLanguage())
                .putString("KEY_LOCALE_COUNTRY", locale.getCountry())
                .putInt("KEY_SCREEN_WIDTH", metrics.widthPixels)
                .putInt("KEY_SCREEN_HEIGHT", metrics.heightPixels)
                .apply();
        deviceInfo = DeviceInfoFactory.create(context);
        return true;
    }

    private String getAppVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null; both that case and an unknown package yield an empty
            // string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isActiveOnRemoteConfig() {
        // Only state 1 counts as active. deviceInfo stays null until init succeeds, so this must
        // not be called before then.
        return deviceInfo.getState() == 1;
    }

    @Override
    public void onConfigChanged(ServiceConfig config) {
    }
}
