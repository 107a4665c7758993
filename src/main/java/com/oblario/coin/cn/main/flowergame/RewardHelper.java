/*
 * Singleton whose grantReward null-checks the reward type and hands the activity, amount and
 * source on to RewardLauncher.Companion.launch.
 */
package com.oblario.coin.cn.main.flowergame;

import android.app.Activity;

import com.oblario.coin.cn.common.base.BaseDialog;

import kotlin.jvm.internal.Intrinsics;

public final class RewardHelper {
    public static final RewardHelper instance = new RewardHelper();

    private RewardHelper() {
    }

    public final void grantReward(Activity activity, String rewardType, int amount, RewardLauncher.FlowerGameSource source, BaseDialog.OnDismissListener onDismissListener) {
        Intrinsics.checkParameterIsNotNull(rewardType, "rewardType");
        RewardLauncher.Companion.launch(activity, amount, source);
    }

    /**
     * Kotlin default-argument bridge: when bit 16 of mask is set, the fifth argument was omitted,
     * so onDismissListener becomes null before the call is delegated to grantReward on the given
     * helper.
     */
    public static void grantReward$default(RewardHelper helper, Activity activity, String rewardType, int amount, RewardLauncher.FlowerGameSource source, BaseDialog.OnDismissListener onDismissListener, int mask, Object handler) {
        if ((mask & 16) != 0) {
            onDismissListener = null;
        }

        helper.grantReward(activity, rewardType, amount, source, onDismissListener);
    }
}
