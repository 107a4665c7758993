/*
 * On a JPush wake result, sends a broadcast with a custom active action to this app, then logs a
 * WakedResult Keep event with the process name. The wake type goes only to the superclass.
 */
package com.bridazo.test.module.jpush;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.WakedResultReceiver;

import com.brinotor.dataanalytics.DataAnalytics;
import com.tormerio.app.framework.AppFramework;

public class ResultReceiver extends WakedResultReceiver {

    @Override
    public void onWake(Context context, int wakeType) {
        super.onWake(context, wakeType);
        Intent broadIntent = new Intent();
        // Setting the package limits delivery to receivers inside this app.
        broadIntent.setPackage(AppFramework.getContext().getPackageName());
        broadIntent.setAction("com.bridazo.test.module.jpush.active");
        AppFramework.getContext().sendBroadcast(broadIntent);
        DataAnalytics.logEventWithParams("Keep", "KeepName", "JPush",
                "KeepAction", "WakedResult", "KeepProcess", AppFramework.getProcessName());
    }

}
