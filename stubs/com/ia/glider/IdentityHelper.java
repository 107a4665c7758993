/*
 * Stand-in for com.ia.glider.IdentityHelper, an outside holder of the analytics identity (not
 * served by any registry). Only the members the app calls. No id or key is written here: both
 * come from the framework config, libBrinoTor/AppId (the analytics app id) and
 * libBrinoTor/SecretKey (the analytics AES key).
 */
package com.ia.glider;

import android.content.Context;

import com.tormerio.commons.config.Config;

public class IdentityHelper {

    public static String getUserId(Context context) {
        return Config.getString("", new String[]{"libBrinoTor", "AppId"});
    }

    public static String getChannel(Context context) {
        return Config.getString("", new String[]{"libBrinoTor", "SecretKey"});
    }
}
