package net.vallara.autopilot.core.serviceManager.service.deviceinfo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.autopilot.core.serviceManager.service.common.deviceinfo.DeviceInfo;

/**
 * Opens the device-info preferences. Writers (DeviceInfoService, UserProperties, the remote
 * config) use openPrefs; readers get a SharedPrefsDeviceInfo over the same file.
 */
public final class DeviceInfoFactory {

    static final String PREFS_NAME = "PREFS_AUTO_PILOT_DEVICE_INFO";

    private DeviceInfoFactory() {
    }

    public static SharedPreferences openPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DeviceInfo create(Context context) {
        return new SharedPrefsDeviceInfo(context, openPrefs(context));
    }
}
