/*
 * Exposes the app's SharedPreferences files to other processes through ContentProvider.call, where
 * the method string picks an operation and the extras Bundle carries the file name, key and value.
 * Each call opens the named preference file, runs one clear, remove, contains, typed get or typed
 * put, and returns any result in a fresh Bundle. Only the put operations then notify observers, on
 * a URI built from the cached base URI, the file name and the key. The query, insert, update,
 * delete and getType overrides do nothing, so call is the only working entry point.
 */
package com.tormerio.commons.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.commons.utils.Logger;

public class PreferenceProvider extends ContentProvider {
    private static final String logTag = "PreferenceProvider";

    /**
     * Cached for the life of the process, so the package name of the first context passed in fixes
     * the URI for every later caller.
     */
    private static Uri baseUri;
    public static Uri getBaseUri(Context context) {
        if (baseUri == null) {
            baseUri = Uri.parse("content://" + context.getPackageName() + ".framework_preference");
        }

        return baseUri;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here, because each call opens its preference file on demand.
        return true;
    }

    /**
     * Callers must send exactly these strings as the method argument; any other string matches no
     * case.
     */
    private static final String METHOD_CLEAR = "METHOD_CLEAR";
    private static final String METHOD_REMOVE = "METHOD_REMOVE";
    private static final String METHOD_CONTAINS = "METHOD_CONTAINS";

    private static final String METHOD_GET_INT = "METHOD_GET_INT";
    private static final String METHOD_GET_STRING = "METHOD_GET_STRING";
    private static final String METHOD_GET_LONG = "METHOD_GET_LONG";
    private static final String METHOD_GET_FLOAT = "METHOD_GET_FLOAT";
    private static final String METHOD_GET_BOOLEAN = "METHOD_GET_BOOLEAN";

    private static final String METHOD_PUT_INT = "METHOD_PUT_INT";
    private static final String METHOD_PUT_STRING = "METHOD_PUT_STRING";
    private static final String METHOD_PUT_LONG = "METHOD_PUT_LONG";
    private static final String METHOD_PUT_FLOAT = "METHOD_PUT_FLOAT";
    private static final String METHOD_PUT_BOOLEAN = "METHOD_PUT_BOOLEAN";

    /**
     * Keys read from the extras Bundle and written into the result Bundle.
     */
    private static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_VALUE = "EXTRA_VALUE";
    private static final String EXTRA_DEFAULT_VALUE = "EXTRA_DEFAULT_VALUE";

    /**
     * For file "settings" and key "volume" this notifies base + "/settings/volume", which reaches
     * observers registered on that URI or on an ancestor with descendants enabled.
     */
    private void notifyChange(String sharedPrefFileName, String key) {
        Uri uri = Uri.parse(getBaseUri(getContext()).toString() + "/" + sharedPrefFileName + "/" + key);
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Before the provider is attached there is no context, so there is no file to open.
        if (getContext() == null) {
            return null;
        }
        Bundle result = new Bundle();
        // The extras are read without a null check, so callers must always pass a Bundle that
        // names the file.
        String sharePrefName = extras.getString(EXTRA_FILE_NAME);
        SharedPreferences sp = getContext().getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);

        // An unmatched method falls through every case and returns an empty Bundle.
        switch (method) {
            case METHOD_CLEAR:
                Logger.log(logTag, sharePrefName + " - provider clear from SP");
                // apply updates the in-memory map at once and writes to disk in the background.
                sp.edit().clear().apply();
                break;
            case METHOD_REMOVE:
                String strRemoveKey = extras.getString(EXTRA_KEY);
                sp.edit().remove(strRemoveKey).apply();
                break;
            case METHOD_CONTAINS:
                String strContainsKey = extras.getString(EXTRA_KEY);
                // The answer is stored under the key itself, not under EXTRA_VALUE, so the caller
                // must read it back by the same key.
                result.putBoolean(strContainsKey, sp.contains(strContainsKey));
                break;

            case METHOD_GET_INT:
                String strIntKey = extras.getString(EXTRA_KEY);
                // If the caller sent no default, Bundle.getInt yields 0, so a missing pref reads
                // as 0; the string, long, float and boolean getters likewise fall back to null, 0
                // and false.
                result.putInt(EXTRA_VALUE, sp.getInt(strIntKey, extras.getInt(EXTRA_DEFAULT_VALUE)));
                break;
            case METHOD_GET_STRING:
                String strStringKey = extras.getString(EXTRA_KEY);
                result.putString(EXTRA_VALUE, sp.getString(strStringKey, extras.getString(EXTRA_DEFAULT_VALUE)));
                break;
            case METHOD_GET_LONG:
                String strLongKey = extras.getString(EXTRA_KEY);
                result.putLong(EXTRA_VALUE, sp.getLong(strLongKey, extras.getLong(EXTRA_DEFAULT_VALUE)));
                break;
            case METHOD_GET_FLOAT:
                String strFloatKey = extras.getString(EXTRA_KEY);
                result.putFloat(EXTRA_VALUE, sp.getFloat(strFloatKey, extras.getFloat(EXTRA_DEFAULT_VALUE)));
                break;
            case METHOD_GET_BOOLEAN:
                String strBooleanKey = extras.getString(EXTRA_KEY);
                result.putBoolean(EXTRA_VALUE, sp.getBoolean(strBooleanKey, extras.getBoolean(EXTRA_DEFAULT_VALUE)));
                break;

            case METHOD_PUT_INT:
                String strPutIntKey = extras.getString(EXTRA_KEY);
                // A missing EXTRA_VALUE stores the Bundle's own default, 0 here, rather than
                // skipping the write.
                sp.edit().putInt(strPutIntKey, extras.getInt(EXTRA_VALUE)).apply();
                // The notify comes after apply, and since apply has already updated memory, an
                // observer that re-reads on notification sees the new value.
                notifyChange(sharePrefName, strPutIntKey);
                break;
            case METHOD_PUT_STRING:
                String strPutStringKey = extras.getString(EXTRA_KEY);
                sp.edit().putString(strPutStringKey, extras.getString(EXTRA_VALUE)).apply();
                notifyChange(sharePrefName, strPutStringKey);
                break;
            case METHOD_PUT_LONG:
                String strPutLongKey = extras.getString(EXTRA_KEY);
                sp.edit().putLong(strPutLongKey, extras.getLong(EXTRA_VALUE)).apply();
                notifyChange(sharePrefName, strPutLongKey);
                break;
            case METHOD_PUT_FLOAT:
                String strPutFloatKey = extras.getString(EXTRA_KEY);
                sp.edit().putFloat(strPutFloatKey, extras.getFloat(EXTRA_VALUE)).apply();
                notifyChange(sharePrefName, strPutFloatKey);
                break;
            case METHOD_PUT_BOOLEAN:
                String strPutBooleanKey = extras.getString(EXTRA_KEY);
                sp.edit().putBoolean(strPutBooleanKey, extras.getBoolean(EXTRA_VALUE)).apply();
                notifyChange(sharePrefName, strPutBooleanKey);
                break;
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unused; data moves only through call.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
