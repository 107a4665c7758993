/*
 * Account-binding screen that reads from the launching intent whether phone, weixin and QQ
 * accounts are bound and draws one row per account. A bound row shows the bound text in a fixed
 * text color and hides its arrow; an unbound row gets a click listener instead.
 */
package com.oblario.coin.cn.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.BaseActivity;
import com.ixvirel.coin.cn.R;

public class SettingsBindAccountActivity extends BaseActivity {

    /**
     * Copied from intent extras in onCreate; each defaults to false when its extra is absent, so a
     * launch without extras shows all three rows as unbound.
     */
    private boolean phoneBound;
    private boolean weixinBound;
    private boolean qqBound;

    private static void onPhoneBindClick(View view) {
    }

    private static void onWeixinBindClick(View view) {
    }

    private static void onQqBindClick(View view) {
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupStatusBar(this);
        // The extra keys isPhoneBind, isWeixinBind and isQQBind must match what the launching code
        // puts in the intent.
        Intent intent = getIntent();
        phoneBound = intent.getBooleanExtra("isPhoneBind", false);
        weixinBound = intent.getBooleanExtra("isWeixinBind", false);
        qqBound = intent.getBooleanExtra("isQQBind", false);

        setContentView(R.layout.activity_settings_bind_account);
        findViewById(com.vioet.leo.coin.cn.R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        // Bound rows never get a click listener, so tapping them does nothing.
        if (phoneBound) {
            TextView tvMobileBound = findViewById(com.vioet.leo.coin.cn.R.id.tv_bind_mobile);
            tvMobileBound.setText(R.string.settings_modify_binded);
            tvMobileBound.setTextColor(0xffa8a8a8);
            findViewById(com.vioet.leo.coin.cn.R.id.iv_arrow_mobile).setVisibility(View.GONE);
        } else {
            findViewById(com.vioet.leo.coin.cn.R.id.modify_mobile).setOnClickListener(v -> onPhoneBindClick(v));
        }

        if (weixinBound) {
            TextView tvWxBound = findViewById(com.vioet.leo.coin.cn.R.id.tv_bind_weixin);
            tvWxBound.setText(R.string.settings_modify_binded);
            tvWxBound.setTextColor(0xffa8a8a8);
            findViewById(com.vioet.leo.coin.cn.R.id.iv_arrow_weixin).setVisibility(View.GONE);
        } else {
            findViewById(com.vioet.leo.coin.cn.R.id.modify_weixin).setOnClickListener(v -> onWeixinBindClick(v));
        }

        if (qqBound) {
            TextView tvQQBound = findViewById(com.vioet.leo.coin.cn.R.id.tv_bind_qq);
            tvQQBound.setText(R.string.settings_modify_binded);
            tvQQBound.setTextColor(0xffa8a8a8);
            findViewById(com.vioet.leo.coin.cn.R.id.iv_arrow_qq).setVisibility(View.GONE);
        } else {
            findViewById(com.vioet.leo.coin.cn.R.id.modify_qq).setOnClickListener(v -> onQqBindClick(v));
        }

    }
}
