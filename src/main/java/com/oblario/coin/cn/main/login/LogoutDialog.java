/*
 * Confirms logout: cancel only closes the dialog, while OK clears the session through
 * FlowerUserManager.logout and then opens LoginActivity.
 */
package com.oblario.coin.cn.main.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.oblario.coin.cn.common.base.BaseDialog;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.selvivo.util.Navigations;
import com.vioet.leo.coin.cn.R;

public class LogoutDialog extends BaseDialog {
    private static final String TAG = "a";

    public LogoutDialog(Activity activity) {
        super(activity);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        FlowerUserManager.INSTANCE.logout();
        Navigations.startIntent(getActivity(), new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The buttons get their listeners only in onShow; OK does not dismiss the dialog itself.
        findView(R.id.cancel).setOnClickListener(this::onCancelClick);
        findView(R.id.ok).setOnClickListener(this::onOkClick);
    }

    @Override
    public String getDialogType() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return com.ixvirel.coin.cn.R.layout.logout_dialogfragment;
    }

}
