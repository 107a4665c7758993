/*
 * Decides package by package whether AppInfoManager keeps an app, and travels through a Parcel as
 * a single int.
 */
package com.tormerio.device.common;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which installed apps AppInfoManager reports: never this app, system apps only when asked.
 */
public class HSAppFilter implements Parcelable {

    private final boolean includeSystemApps;

    public HSAppFilter(boolean includeSystemApps) {
        this.includeSystemApps = includeSystemApps;
    }

    /**
     * Package-private, so only same-package code such as AppInfoManager calls it; e.g. a system
     * app passes only with includeSystemApps true.
     */
    boolean accept(ApplicationInfo info, String ownPackage) {
        if (info.packageName.equals(ownPackage)) {
            return false;
        }
        // Tests the FLAG_SYSTEM bit of the flags.
        return includeSystemApps || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0; createFromParcel treats only 1 as true.
        dest.writeInt(includeSystemApps ? 1 : 0);
    }

    public static final Creator<HSAppFilter> CREATOR = new Creator<HSAppFilter>() {
        @Override
        public HSAppFilter createFromParcel(Parcel source) {
            return new HSAppFilter(source.readInt() == 1);
        }

        @Override
        public HSAppFilter[] newArray(int size) {
            return new HSAppFilter[size];
        }
    };
}
