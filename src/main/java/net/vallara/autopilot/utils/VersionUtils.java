package net.vallara.autopilot.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * The app's version code, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Compares dotted versions over their first {@code parts} numbers: negative, 0 or positive.
     * Missing or non-numeric parts count as 0. Example: compare("6.7.9", "6.8.0", 3) < 0.
     */
    public static int compare(String left, String right, int parts) {
        String[] l = TextUtils.isEmpty(left) ? new String[0] : left.split("\\.");
        String[] r = TextUtils.isEmpty(right) ? new String[0] : right.split("\\.");
        for (int i = 0; i < parts; i++) {
            int diff = Integer.compare(part(l, i), part(r, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
