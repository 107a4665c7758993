package net.vallara.autopilot.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class Broadcaster {

    private Broadcaster() {
    }

    /**
     * ContentResolver.call on the given provider. A missing provider or a failing call is logged
     * and gives null.
     */
    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            ErrorLogger.logError(context, "Broadcaster call " + method + " failed: " + e);
            return null;
        }
    }
}
