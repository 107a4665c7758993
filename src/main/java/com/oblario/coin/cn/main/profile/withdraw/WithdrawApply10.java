/*
 * Logs a withdraw-apply event carrying only the level, with no age bucket.
 */
package com.oblario.coin.cn.main.profile.withdraw;

import android.app.Activity;

import com.brinotor.dataanalytics.DataAnalytics;

class WithdrawApply10 extends WithdrawApplyBase {

    public WithdrawApply10(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        DataAnalytics.logEventWithParams("WithDraw_Apply_10", new String[]{"level", level});
    }

    @Override
    protected String rangeLabel() {
        // The report method in this class does not call this, so the null never reaches the event.
        return null;
    }
}
