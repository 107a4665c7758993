/*
 * Checks a permission for this process's pid and uid through the app context; true only when it is
 * granted.
 */
package com.selvivo.util;

import android.content.pm.PackageManager;
import android.os.Process;

import com.tormerio.app.framework.AppFramework;

public class Permissions {

    public static boolean hasPermission(String permission) {
        return AppFramework.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
