package com.selvivo.util;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionRequester {

    /**
     * Asks for the permissions; the answer reaches the activity's onRequestPermissionsResult.
     */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
