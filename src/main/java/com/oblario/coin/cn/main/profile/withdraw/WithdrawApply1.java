/*
 * Logs a withdraw-apply event carrying the level and the hours since first install, sorted into
 * fixed buckets by rangeLabel.
 */
package com.oblario.coin.cn.main.profile.withdraw;

import android.app.Activity;

import com.brinotor.dataanalytics.DataAnalytics;

public class WithdrawApply1 extends WithdrawApplyBase {

    public WithdrawApply1(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        DataAnalytics.logEventWithParams("WithDraw_Apply_1", new String[]{"hour",rangeLabel(), "level", level});
    }

    @Override
    protected String rangeLabel() {
        long hours = accountAgeHours();
        // Each check includes its lower bound and excludes the upper one, so 4 hours gives "4-5"
        // and 6 hours falls through to "5-8".
        if (hours<1) return "0-1";
        if (hours<2) return "1-2";
        if (hours<3) return "2-3";
        if (hours<4) return "3-4";
        if (hours<5) return "4-5";
        if (hours<8) return "5-8";
        if (hours<11) return "8-11";
        if (hours<14) return "11-14";
        if (hours<17) return "14-17";
        return ">17";
    }
}
