package com.tormerio.app.status;

import android.content.pm.PackageInfo;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.PreferenceStorage;

/**
 * Launch state and version of the installed app.
 */
public class AppStatus {

    private static Boolean firstLaunch;

    /**
     * True for the whole first run after install: the first call of a process that finds no launch
     * mark sets it, and the answer is kept for the life of the process.
     */
    public static synchronized boolean isFirstLaunch() {
        if (firstLaunch == null) {
            PreferenceStorage storage = PreferenceStorage.open("framework_application");
            firstLaunch = !storage.contains("hs.app.application.launched");
            storage.putBoolean("hs.app.application.launched", true);
        }
        return firstLaunch;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return AppFramework.getContext().getPackageManager().getPackageInfo(AppFramework.getContext().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
