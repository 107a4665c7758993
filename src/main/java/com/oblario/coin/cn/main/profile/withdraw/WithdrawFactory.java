/*
 * Maps a type code to its withdraw-apply reporter and presets its level, so callers only need to
 * call report on the result.
 */
package com.oblario.coin.cn.main.profile.withdraw;

import android.app.Activity;

/**
 * 创建提现记录上报类
 */
public class WithdrawFactory {
    public static WithdrawApplyBase create(String type, int level, Activity activity){
        WithdrawApplyBase withdrawApplyBase = null;
        // Only "1", "2", "5" and "10" match, and any other code returns null, which callers must
        // check. A null type throws NullPointerException from the string switch.
        switch (type){
            case "1":
                withdrawApplyBase = new WithdrawApply1(activity);
                break;
            case "2":
                withdrawApplyBase = new WithdrawApply2(activity);
                break;
            case "5":
                withdrawApplyBase = new WithdrawApply5(activity);
                break;
            case "10":
                withdrawApplyBase = new WithdrawApply10(activity);
                break;
        }
        if(null != withdrawApplyBase) {
            withdrawApplyBase.setLevel(level);
        }
        return withdrawApplyBase;
    }
}
