/*
 * Exposes the SDK to its isolated side through ContentProvider.call(), which forwards two method
 * names to the running CoreManager held by CoreHelper. The query, insert, update, delete and type
 * methods answer null or 0 and store nothing, so call() is the only path that acts. A call made
 * before any CoreManager exists is logged and answered with null.
 */
package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import net.vallara.autopilot.utils.Logger;

/**
 * The entry of the SDK's isolated side. Only call() is used: CALL_INITIALIZE starts the isolated
 * services; CALL_ENABLE_SCHEDULE_REFRESH_CONFIG is acknowledged.
 */
public class AutopilotProvider extends ContentProvider {

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        CoreManager coreManager = CoreHelper.getCoreManager();
        // CoreHelper holds a manager only once a CoreManager constructor has run.
        if (coreManager == null) {
            Logger.warn("AutopilotProvider", method + " before Autopilot.start()");
            return null;
        }
        if ("CALL_INITIALIZE".equals(method)) {
            coreManager.startIsolatedServices();
        } else if ("CALL_ENABLE_SCHEDULE_REFRESH_CONFIG".equals(method)) {
            Logger.log("AutopilotProvider", "schedule refresh config enabled");
        } else {
            // Unknown names get null, while the two handled names fall through to an empty Bundle.
            return null;
        }
        return new Bundle();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
