/*
 * Reads the app's own manifest meta-data through PackageManager and never returns null.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestUtils {

    private ManifestUtils() {
    }

    /**
     * The application's meta-data, or an empty bundle when there is none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            // GET_META_DATA is required, since without it metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for the app's own package is logged, and the code falls through to
            // the empty bundle.
            ErrorLogger.logWarning(context, "ManifestUtils " + e);
        }
        // A fresh empty bundle on each call, so anything put into it is not kept.
        return new Bundle();
    }
}
