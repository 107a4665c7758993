/*
 * Each getter reads one key under Application/Channel through Config.getString with an empty
 * default. A missing key, or one holding a map or list, gives an empty string.
 */
package com.tormerio.commons.utils;

import android.content.Context;

import com.tormerio.commons.config.Config;

/**
 * Install channel attribution, read from the framework config under Application/Channel.
 */
public class ChannelUtils {

    public static String getStore(Context context) {
        // Reads Application/Channel/Store; e.g. a config value of 7 there gives "7".
        return Config.getString("", new String[]{"Application", "Channel", "Store"});
    }

    public static String getMedia(Context context) {
        return Config.getString("", new String[]{"Application", "Channel", "Media"});
    }

    public static String getChannel(Context context) {
        return Config.getString("", new String[]{"Application", "Channel", "Channel"});
    }

    public static String getAgency(Context context) {
        return Config.getString("", new String[]{"Application", "Channel", "Agency"});
    }

    public static String getCustom(Context context) {
        return Config.getString("", new String[]{"Application", "Channel", "Custom"});
    }
}
