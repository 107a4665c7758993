/*
 * Answers app-information requests from other processes through ContentProvider.call and hands the
 * work to the AppInfoManager singleton. The method string chooses between a validity check for one
 * package, creating one app info object for a class and package, and listing installed apps
 * filtered by an HSAppFilter. Inputs arrive in the extras as String, Parcelable and Serializable
 * values, and results go back in a new Bundle. Missing extras give false or null entries, while a
 * thrown exception is printed and whatever the Bundle holds so far is returned. The CRUD overrides
 * do nothing.
 */
package com.tormerio.device.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.app.framework.AppFramework;

public class AppInfoProvider extends ContentProvider {
    /**
     * Callers must send these exact strings as the method argument; any other value returns an
     * empty Bundle.
     */
    private static final String METHOD_GET_INSTALLED_APP_INFO_LIST = "METHOD_GET_INSTALLED_APP_INFO_LIST";
    private static final String METHOD_IS_VALID                    = "METHOD_IS_VALID";
    private static final String METHOD_CREATE_APP_INFO             = "METHOD_CREATE_APP_INFO";
    /**
     * Extras keys shared with callers, covering the inputs and the result entries.
     */
    private static final String EXTRA_KEY_CLASS_TYPE               = "EXTRA_KEY_CLASS_TYPE";
    private static final String EXTRA_KEY_PACKAGE_NAME             = "EXTRA_KEY_PACKAGE_NAME";
    private static final String EXTRA_KEY_APP_FILTER               = "EXTRA_KEY_APP_FILTER";
    private static final String EXTRA_KEY_APP_INFO_LIST            = "EXTRA_KEY_APP_INFO_LIST";
    private static final String EXTRA_KEY_APP_INFO                 = "EXTRA_KEY_APP_INFO";
    private static final String EXTRA_KEY_IS_VALID                 = "EXTRA_KEY_IS_VALID";

    @Override
    public boolean onCreate() {
        return true;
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

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();

        if (null != extras) {
            // Without the app's class loader, unparcelling a custom Parcelable such as HSAppFilter
            // would fail, because the Bundle would not find the class.
            extras.setClassLoader(AppFramework.getContext().getClassLoader());
        }

        try{
            if (METHOD_IS_VALID.equals(method)) {
                if (null != extras) {
                    String packageName = extras.getString(EXTRA_KEY_PACKAGE_NAME);
                    HSAppFilter filter = extras.getParcelable(EXTRA_KEY_APP_FILTER);
                    result.putBoolean(EXTRA_KEY_IS_VALID, AppInfoManager.getInstance().isValid(packageName, filter));
                }else {
                    result.putBoolean(EXTRA_KEY_IS_VALID, false);
                }
            } else if (METHOD_CREATE_APP_INFO.equals(method)) {
                if (null != extras) {
                    // The class travels as a Serializable Class object, and the cast assumes the
                    // caller put one there.
                    Class classType = (Class) extras.getSerializable(EXTRA_KEY_CLASS_TYPE);
                    String packageName = extras.getString(EXTRA_KEY_PACKAGE_NAME);
                    result.putParcelable(EXTRA_KEY_APP_INFO, AppInfoManager.getInstance().createAppInfo(classType,packageName));
                }else {
                    // An explicit null entry lets the caller read the key and get null.
                    result.putParcelable(EXTRA_KEY_APP_INFO,null);
                }
            } else if (METHOD_GET_INSTALLED_APP_INFO_LIST.equals(method)) {
                if (null != extras) {
                    Class classType = (Class) extras.getSerializable(EXTRA_KEY_CLASS_TYPE);
                    HSAppFilter filter = extras.getParcelable(EXTRA_KEY_APP_FILTER);
                    result.putParcelableArrayList(EXTRA_KEY_APP_INFO_LIST, AppInfoManager.getInstance().getInstalledAppInfoList(classType,filter));
                }else {
                    result.putParcelableArrayList(EXTRA_KEY_APP_INFO_LIST,null);
                }
            }
        }catch (Exception e) {
            // An exception from the manager call leaves that result key absent, so the caller sees
            // the same thing as for an unknown method.
            e.printStackTrace();
        }
        return result;
    }
}
