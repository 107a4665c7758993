/*
 * Logs a withdraw-apply event carrying the level and the whole days since first install, grouped
 * into fixed buckets by rangeLabel.
 */
package com.oblario.coin.cn.main.profile.withdraw;

import android.app.Activity;

import com.brinotor.dataanalytics.DataAnalytics;

public class WithdrawApply2 extends WithdrawApplyBase {

    public WithdrawApply2(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        DataAnalytics.logEventWithParams("WithDraw_Apply_2", new String[]{"day", rangeLabel(), "level", level});
    }

    @Override
    protected String rangeLabel() {
        // Integer division drops partial days, so 47 hours is day 1 and lands in "1-2". From day 3
        // the buckets widen, so day 4 gives "3-5".
        long days = accountAgeHours() / 24;
        if (days<1) return "0-1";
        if (days<2) return "1-2";
        if (days<3) return "2-3";
        if (days<5) return "3-5";
        if (days<7) return "5-7";
        if (days<9) return "7-9";
        if (days<12) return "9-12";
        if (days<15) return "12-15";
        if (days<18) return "15-18";
        return ">18";
    }
}
