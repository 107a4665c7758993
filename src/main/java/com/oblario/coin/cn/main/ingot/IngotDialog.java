/*
 * Shows an ingot dialog with six item slots, a withdraw button and a close button, and can start a
 * withdrawal of the held incentive's cash. onShow picks the background from the piggy_bank_style
 * topic value, collects the slot views and wires both buttons. It also plays a sound for any style
 * other than Old. A withdraw click checks the first requirement. If it is short, a toast says so;
 * if not, loading is shown and WithdrawHelper checks the daily limit with the cash amount and
 * sequence id. The companion's show only records the very first call in preferences and shows the
 * dialog on later calls.
 */
package com.oblario.coin.cn.main.ingot;

import android.app.Activity;
import android.view.View;

import com.oblario.coin.cn.common.base.BaseDialog;
import com.oblario.coin.cn.common.http.api.bean.DepositWalletBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.callback.ResponseCallback;
import com.oblario.coin.cn.common.utils.ViewUtils;
import com.oblario.coin.cn.main.feedback2.SoundManager;
import com.oblario.coin.cn.main.profile.WithdrawHelper;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Preferences;
import com.selvivo.util.Toasts;

import java.util.ArrayList;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.vallara.autopilot.Autopilot;

public final class IngotDialog extends BaseDialog {
    /**
     * Source of the incentive for requestWithdraw. While it is null, a withdraw click returns
     * without any feedback.
     */
    private IngotHolder ingotState;
    /**
     * Holds the slot views item0 through item5 in that order and is filled in onShow.
     */
    private final ArrayList<View> itemViews = new ArrayList<>();

    public static final IngotDialog.IngotDialogCompanion companion;

    public static final void show(Activity activity) {
        companion.show(activity);
    }

    private final void initLayout() {
    }

    private final void requestWithdraw() {
        IngotHolder holder = this.ingotState;
        if (holder != null) {
            DepositWalletBean.IncentivesBean incentive = holder.getIncentives();
            if (incentive != null) {
                // Only the first requirement is checked. A null entry skips the check and goes
                // straight to the request.
                DepositWalletBean.IncentivesBean.RequirementsBean requirement = incentive.requirements.get(0);
                // For example, current 80 with 100 required shows the not-enough toast and stops
                // before loading or the request. 100 of 100 passes.
                if (requirement != null && requirement.current_value < requirement.require_value) {
                    Toasts.showToast(R.string.ingot_not_enough);
                    return;
                }
                this.showLoading();
                // Loading stays on until onResult hides it. The event logged there carries the
                // cash amount and a result of false.
                WithdrawHelper.checkDailyWithdrawLimit("Ingot", incentive.cash_num, incentive.seq_id, new ResponseCallback<WithdrawBean>() {

                    @Override
                    public void onResult(String message) {
                        IngotDialog.this.hideLoading();
                        Toasts.showToast(message);
                        com.brinotor.dataanalytics.DataAnalytics.logEventWithMap("Ingot_Withdraw_Click",
                                MapsKt.mapOf(TuplesKt.to("cash", Double.valueOf(incentive.cash_num)), TuplesKt.to("result", Boolean.valueOf(false))));
                    }
                });

            }
        }

    }


    public IngotDialog(Activity aty) {
        super(aty);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Loading covers the setup below and is hidden once that setup ends.
        this.showLoading();
        View bgView = this.findView(com.vioet.leo.coin.cn.R.id.bg_dialog);
        if (bgView != null) {
            // Case-sensitive match against Old. When the value is missing the default Old applies
            // and the old background is used.
            bgView.setBackgroundResource(StringsKt.equals(Autopilot.getInstance().getTopic("topic-83i280utx").getString("piggy_bank_style", "Old"), "Old", false) ? R.drawable.bg_ingot_old : R.drawable.bg_ingot);
        }
        this.itemViews.add(this.findView(com.vioet.leo.coin.cn.R.id.item0));
        this.itemViews.add(this.findView(com.vioet.leo.coin.cn.R.id.item1));
        this.itemViews.add(this.findView(com.vioet.leo.coin.cn.R.id.item2));
        this.itemViews.add(this.findView(com.vioet.leo.coin.cn.R.id.item3));
        this.itemViews.add(this.findView(com.vioet.leo.coin.cn.R.id.item4));
        this.itemViews.add(this.findView(com.vioet.leo.coin.cn.R.id.item5));

        // The same btn view gets this click listener and, further down, the press effect.
        View btnView = this.findView(com.vioet.leo.coin.cn.R.id.btn);
        if (btnView != null) {
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    requestWithdraw();
                }
            });
        }

        View closeView = this.findView(com.vioet.leo.coin.cn.R.id.iv_close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Close goes through BaseDialog's startDisappear.
                    startDisappear();
                }
            });
        }
        View btn = this.findView(com.vioet.leo.coin.cn.R.id.btn);
        ViewUtils.applyPressEffect(btn);

        this.initLayout();
        // The layout is set up, so the loading shown at the start of onShow ends here.
        this.hideLoading();
        // This is also an exact match, so the sound plays for exactly the styles that got
        // bg_ingot.
        if (!Intrinsics.areEqual(Autopilot.getInstance().getTopic("topic-83i280utx").getString("piggy_bank_style", "Old"), "Old")) {
            SoundManager.getInstance().playEffect(SoundManager.SoundEffect.sound_showingot);
        }

    }

    @Override
    public String getDialogType() {
        return "ingot";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ingot;
    }

    static {
        companion = new IngotDialog.IngotDialogCompanion(null);
    }

    public static final class IngotDialogCompanion {
        public final void show(Activity activity) {

            // The default true means the first call ever finds true, writes false and returns
            // without a dialog. Later calls show a new dialog when the activity is non-null.
            if (Preferences.get("pref_file_ingot").getBoolean("PREF_KEY_INGOT_DIALOG_FIRST_TRY", true)) {
                Preferences.get("pref_file_ingot").putBoolean("PREF_KEY_INGOT_DIALOG_FIRST_TRY", false);
            } else if (activity != null) {
                    IngotDialog dialog = new IngotDialog(activity);
                    dialog.show();
            }

        }



        private IngotDialogCompanion() {
        }

        public IngotDialogCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
