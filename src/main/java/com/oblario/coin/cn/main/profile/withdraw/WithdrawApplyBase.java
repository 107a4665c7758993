/*
 * Holds the state shared by the withdraw-apply reporters: the level as text, and the activity used
 * to read the app's first install time, from which subclasses build their age buckets.
 */
package com.oblario.coin.cn.main.profile.withdraw;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class WithdrawApplyBase {
    private final Activity activity;
    protected String level;

    WithdrawApplyBase(Activity activity) {
        this.activity = activity;
    }

    public abstract void report();

    public void setLevel(int level){
        // The level is stored as decimal text for the event parameters, so 3 becomes "3"; until
        // this is called, level is null.
        this.level = level + "";
    }

    protected abstract String rangeLabel();

    // 距首次安装的小时数，获取失败或结果为负时返回 0
    long accountAgeHours() {
        PackageManager pm = activity.getPackageManager();
        long ageHours = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            // Milliseconds are truncated to whole hours, so 5,399,999 ms gives 1. A clock set
            // before the install time gives a negative value, which the check below drops.
            long intervalHours = ((System.currentTimeMillis() - firstInstallTime) / 1000 / 3600);
            if (intervalHours >= 0) {
                ageHours = intervalHours;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ageHours;
    }
}
