/*
 * Looks up installed packages through the app's PackageManager and filters them with HSAppFilter
 * against this app's own package. For each kept package it builds one Parcelable by reflection on
 * a class the caller gives.
 */
package com.tormerio.device.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import com.tormerio.app.framework.AppFramework;

import java.util.ArrayList;

/**
 * Installed-app queries behind AppInfoProvider. App info objects are made from a Parcelable class
 * that has a public constructor taking the package name.
 */
public class AppInfoManager {

    /**
     * Created when the class loads; every caller shares it.
     */
    private static final AppInfoManager instance = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return instance;
    }

    /**
     * True when the package is installed and passes the filter (a null filter passes all).
     */
    public boolean isValid(String packageName, HSAppFilter filter) {
        if (packageName == null) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that answers false.
            ApplicationInfo info = AppFramework.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return filter == null || filter.accept(info, AppFramework.getContext().getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Parcelable createAppInfo(Class classType, String packageName) {
        try {
            // Any failure, such as no public String constructor or a class that is not Parcelable,
            // gives null instead of an exception.
            return (Parcelable) classType.getConstructor(String.class).newInstance(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<Parcelable> getInstalledAppInfoList(Class classType, HSAppFilter filter) {
        ArrayList<Parcelable> list = new ArrayList<>();
        String ownPackage = AppFramework.getContext().getPackageName();
        for (ApplicationInfo info : AppFramework.getContext().getPackageManager().getInstalledApplications(0)) {
            if (filter == null || filter.accept(info, ownPackage)) {
                Parcelable appInfo = createAppInfo(classType, info.packageName);
                // Packages whose object could not be built are skipped, so the list can be shorter
                // than the filtered package count.
                if (appInfo != null) {
                    list.add(appInfo);
                }
            }
        }
        return list;
    }
}
