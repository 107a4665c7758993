/*
 * Reports the active network as a ConnectivityManager type constant or as a short label.
 */
package com.oblario.coin.cn.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormerio.app.framework.AppFramework;

public final class NetUtils {

    private NetUtils() {
    }

    /**
     * ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ..., or -1 with no connection.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as no connection.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static String getNetType() {
        int type = getNetworkType(AppFramework.getContext());
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other connected types, such as ethernet, map to "other".
        return type == -1 ? "none" : "other";
    }
}
