/*
 * Returns a random UUID string kept in its own preferences file, creating and saving it on the
 * first call.
 */
package net.vallara.autopilot.core.serviceManager.service.deviceinfo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept for the install.
 */
public final class ApUidProvider {

    private ApUidProvider() {
    }

    /**
     * Being synchronized lets two concurrent first calls agree on one id. apply updates memory at
     * once, so the next read returns the saved id.
     */
    public static synchronized String getApUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_AP_UID", Context.MODE_PRIVATE);
        String apUid = prefs.getString("ap_uid", null);
        if (apUid == null) {
            apUid = UUID.randomUUID().toString();
            prefs.edit().putString("ap_uid", apUid).apply();
        }
        return apUid;
    }
}
