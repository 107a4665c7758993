/*
 * Builder-style setters store the reward value and listener; onShow formats rewardValue once when
 * the dialog appears, while confirmListener is read only at click time.
 */
package com.oblario.coin.cn.main.lottery;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.common.base.BaseDialog;
import com.ixvirel.coin.cn.R;

/**
 * Asks before a lottery box is opened; confirm closes the dialog and runs the confirm listener,
 * close only closes it.
 */
public final class ConfirmDialog extends BaseDialog {
    /**
     * Stays 0 when setRewardValue is never called.
     */
    private int rewardValue;
    private Runnable confirmListener;

    public ConfirmDialog(Activity aty) {
        super(aty);
    }

    /**
     * Returns this so calls chain, e.g. new
     * ConfirmDialog(a).setRewardValue(5).setConfirmListener(r).show().
     */
    public final ConfirmDialog setRewardValue(int rewardValue) {
        this.rewardValue = rewardValue;
        return this;
    }

    public final ConfirmDialog setConfirmListener(Runnable listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    protected void onShow() {
        super.onShow();
        TextView tvReward = this.findView(R.id.tv_confirm_reward);
        tvReward.setText(getActivity().getString(R.string.box_confirm_reward, rewardValue));
        this.bindClick(this.findView(R.id.iv_confirm_close));
        this.findView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is already gone when the listener runs.
                dismiss();
                // Null when no listener was set; confirm then only closes the dialog.
                if (confirmListener != null) {
                    confirmListener.run();
                }
            }
        });
    }

    @Override
    public String getDialogType() {
        return "lottery_confirm";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_lottery_confirm;
    }
}
