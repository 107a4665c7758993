/*
 * Stand-in for JPush's cn.jpush.android.service.WakedResultReceiver (the JPush SDK is not part of
 * this build). Only the callback the app overrides; without the JPush service nothing wakes the
 * app, so onReceive ignores broadcasts.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakedResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onWake(Context context, int wakeType) {
    }
}
