/*
 * Activity with no visible work. When it is created, or reused with a new intent, it logs a Keep
 * analytics event with the current process name. It then reports the intent extras to JPush as
 * waked data and finishes itself at once.
 */
package com.bridazo.test.module.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.brinotor.dataanalytics.DataAnalytics;
import com.tormerio.app.framework.AppFramework;

public class GhostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportWakeAndFinish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent below returns the new intent, so its extras are the ones reported.
        setIntent(intent);
        reportWakeAndFinish();
    }

    private void reportWakeAndFinish() {
        DataAnalytics.logEventWithParams("Keep", "KeepName", "JPush",
                "KeepAction", "GhostActivity", "KeepProcess", AppFramework.getProcessName());
        // Reporting failures are printed and swallowed, so finish still runs afterwards.
        try {
            if (getIntent() != null) {
                JPushInterface.reportWakedData(this, getIntent().getExtras(), 8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish is guarded on its own, so an exception there is printed rather than thrown.
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
