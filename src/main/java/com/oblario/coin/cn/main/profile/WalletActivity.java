/*
 * Wallet screen: it logs a show event with the caller's "from" extra, then inflates the layout and
 * lists history rows through WalletHistoryAdapter in a vertical RecyclerView. The back icon gets a
 * 48dp enlarged touch area and closes the screen. The withdraw button hands off to WithdrawHelper
 * with the source "wallet" and then logs its own click event.
 */
package com.oblario.coin.cn.main.profile;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.ViewUtils;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.DisplayUtils;

public class WalletActivity extends BaseActivity {
    private WalletHistoryAdapter walletAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        // Logged before setContentView; a missing "from" extra is passed on as null.
        DataAnalytics.logEventWithParams("Pocket_Show", "from", getIntent().getStringExtra("from"));
        setContentView(R.layout.activity_wallet);
        // Widens the small back icon's hit area by 48dp so it is easier to tap.
        ViewUtils.expandTouchArea(findViewById(com.vioet.leo.coin.cn.R.id.iv_back), DisplayUtils.dpToPx(48.0F));
        findViewById(com.vioet.leo.coin.cn.R.id.iv_back).setOnClickListener(view -> onBackClick(view));
        findViewById(com.vioet.leo.coin.cn.R.id.tv_get_money).setOnClickListener(view -> onWithdrawClick(view));

        RecyclerView recyclerView = findViewById(com.vioet.leo.coin.cn.R.id.history_recycler_view);
        walletAdapter = new WalletHistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(walletAdapter);
    }

    private void onWithdrawClick(View v) {
        // "wallet" tells the withdraw flow which screen opened it; the click event is logged after
        // the launch call.
        WithdrawHelper.openWithdrawActivity(this, "wallet");
        DataAnalytics.logEventWithParams("Pocket_Withdraw_Click");
    }

    private void onBackClick(View v) {
        finish();
    }
}
