/*
 * Dialog that formats one integer reward amount into its text and binds its button; instances come
 * only from Companion.launch because the constructor is private.
 */
package com.oblario.coin.cn.main.flowergame;

import android.app.Activity;
import android.widget.TextView;

import com.oblario.coin.cn.common.base.BaseDialog;
import com.ixvirel.coin.cn.R;

/**
 * Shows a granted reward amount over the activity until its button is clicked.
 */
public final class RewardLauncher extends BaseDialog {
    /**
     * Static holder shaped like a Kotlin companion, so callers write
     * RewardLauncher.Companion.launch(...).
     */
    public static final Companion Companion = new Companion();

    /**
     * Fixed at creation and used as the format argument of reward_amount.
     */
    private final int amount;

    private RewardLauncher(Activity activity, int amount) {
        super(activity);
        this.amount = amount;
    }

    @Override
    protected void onShow() {
        super.onShow();
        TextView amountView = findView(R.id.tv_reward_amount);
        amountView.setText(getActivity().getString(R.string.reward_amount, amount));
        bindClick(findView(R.id.btn_reward_ok));
    }

    @Override
    public String getDialogType() {
        // Type tag reported to BaseDialog; ConfirmDialog reports "lottery_confirm".
        return "reward";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_reward;
    }

    /**
     * Where a reward comes from.
     */
    public enum FlowerGameSource {
        CLOCK_IN
    }

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Activity activity, int amount, FlowerGameSource source) {
            // Builds and shows the dialog in one step.
            new RewardLauncher(activity, amount).show();
        }
    }
}
