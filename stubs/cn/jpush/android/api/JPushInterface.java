/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush SDK is not part of this
 * build). Only the members the app calls. reportWakedData keeps the last report so a run can
 * show it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Bundle;

public class JPushInterface {

    private static volatile int lastWakedType = -1;

    public static void reportWakedData(Context context, Bundle extras, int wakeType) {
        lastWakedType = wakeType;
    }

    public static int getLastWakedType() {
        return lastWakedType;
    }
}
