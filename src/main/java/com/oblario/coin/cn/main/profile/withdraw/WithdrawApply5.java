/*
 * Logs a withdraw-apply event carrying the level and the whole days since first install, in
 * five-day buckets chosen by rangeLabel.
 */
package com.oblario.coin.cn.main.profile.withdraw;

import android.app.Activity;

import com.brinotor.dataanalytics.DataAnalytics;

public class WithdrawApply5 extends WithdrawApplyBase {

    public WithdrawApply5(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        DataAnalytics.logEventWithParams("WithDraw_Apply_5", new String[]{"day", rangeLabel(), "level", level});
    }

    @Override
    protected String rangeLabel() {
        // Only whole days count and the lower bound is inclusive: 119 hours is day 4 and gives
        // "0-5", 120 hours is day 5 and gives "5-10", and day 45 onward gives ">45".
        long days = accountAgeHours() / 24;
        if (days<5) return "0-5";
        if (days<10) return "5-10";
        if (days<15) return "10-15";
        if (days<20) return "15-20";
        if (days<25) return "20-25";
        if (days<30) return "25-30";
        if (days<35) return "30-35";
        if (days<40) return "35-40";
        if (days<45) return "40-45";
        return ">45";
    }
}
