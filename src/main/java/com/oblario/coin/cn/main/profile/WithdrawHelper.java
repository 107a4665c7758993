/*
 * Opens the withdraw screen and enforces a per-day count of withdraw applications kept in the
 * "withdraw_log.file" store. checkDailyWithdrawLimit compares the stored count with the configured
 * daily limit. It then either counts one more attempt or reports, through the callback, the time
 * left until the next day.
 */
package com.oblario.coin.cn.main.profile;

import android.content.Context;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.callback.ResponseCallback;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.common.utils.DateUtils;
import com.tormerio.app.framework.AppFramework;
import com.ixvirel.coin.cn.R;

public class WithdrawHelper {
    public static void openWithdrawActivity(Context context, String placement) {
        WithdrawDepositActivity.start(context, placement);
    }

    public static boolean checkDailyWithdrawLimit(final String placement, final double amount, final int min_cash, final ResponseCallback<WithdrawBean> callback) {
        String content;

        int withdraw_count = PrefStore.INSTANCE.getIntOrDefault("withdraw_log.file", "key_withdraw_daily_count", 0, true);
        ConfigData.ClientConfigBean.WithdrawBean withdraw = ConfigManager.instance.getWithdraw();
        // Without withdraw config the limit is 1, so a single application passes while the stored
        // count is 0.
        int limitCount = withdraw != null ? withdraw.daily_apply_limit : 1;
        // The callback fires only once the limit is reached. Under the limit, the withdraw is
        // counted for today and true is returned.
        if (withdraw_count >= limitCount) {
            // remaining time split into hours, minutes and seconds
            long remaining = DateUtils.secondsUntilNextDay();
            // Example: 3725 seconds left gives 1 hour and a rest of 125 seconds, which is 2
            // minutes and 5 seconds.
            long hours = remaining / 3600L;
            long rest = remaining % 3600L;
            long minutes = rest / 60L;
            long seconds = rest % 60L;
            if (callback != null) {
                content = AppFramework.getContext().getString(R.string.tips_withdraw_daily_limit, Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
                callback.onResult(content);
            }
        } else {
            PrefStore.INSTANCE.increment("withdraw_log.file", "key_withdraw_daily_count", true);
        }
        // Uses the count read before the increment. With a limit of 3, counts 0, 1 and 2 return
        // true and a count of 3 returns false.
        return withdraw_count < limitCount;
    }
}
