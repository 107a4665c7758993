/*
 * Stand-in for com.ia.glider.CipherKeys, an outside holder of the app's AES key (not served by any
 * registry). Only the member the app calls. No key is written here: it comes from the framework
 * config, Glider/CipherKey.
 */
package com.ia.glider;

import android.content.Context;

import com.tormerio.commons.config.Config;

public class CipherKeys {

    public static String create(Context context) {
        return Config.getString("", new String[]{"Glider", "CipherKey"});
    }
}
