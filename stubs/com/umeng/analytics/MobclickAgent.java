/*
 * Stand-in for Umeng's com.umeng.analytics.MobclickAgent (Umeng's SDK is not part of this build).
 * Only the members the app calls; page tracking goes nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
