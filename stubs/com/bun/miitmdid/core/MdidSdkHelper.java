/*
 * Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper (the SDK is not served by
 * any registry). Only the members the app calls. InitCert is the SDK's certificate (licence)
 * check: the stand-in holds no certificate, so it always refuses, and InitSdk answers
 * 1008616 ("cert not init or check not pass") without calling back.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008616;
    }
}
