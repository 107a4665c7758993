/*
 * Checks whether the app holds every runtime permission in a fixed list.
 */
package com.oblario.coin.cn.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.tormerio.app.framework.AppFramework;

public final class PermissionUtils {
    /**
     * Every entry must be granted for hasPermissions to return true, so adding one here makes the
     * check stricter for all callers.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private PermissionUtils() {
    }

    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            // Returns at the first permission not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean allGranted() {
        return hasPermissions(AppFramework.getContext());
    }
}
