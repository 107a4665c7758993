/*
 * Withdraw history screen: it sets up the window and its insets and lists past withdrawals through
 * WithdrawHistoryAdapter in a vertical RecyclerView. Its back icon gets a 48dp enlarged touch area
 * and simply closes the page.
 */
package com.oblario.coin.cn.main.profile;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.ViewUtils;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.DisplayUtils;

public class WithdrawHistoryActivity extends BaseActivity {
    private WithdrawHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        // Unlike the wallet screen, this one also applies window insets.
        ActivityUtils.setupWindowInsets(this);
        setContentView(R.layout.activity_withdraw_history);
        ViewUtils.expandTouchArea(findViewById(com.vioet.leo.coin.cn.R.id.iv_back), DisplayUtils.dpToPx(48.0F));
        findViewById(com.vioet.leo.coin.cn.R.id.iv_back).setOnClickListener(view -> onBackClick(view));

        // The id matches the wallet screen's list, but it resolves within this activity's own
        // layout.
        RecyclerView recyclerView = findViewById(com.vioet.leo.coin.cn.R.id.history_recycler_view);
        historyAdapter = new WithdrawHistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);
    }

    private void onBackClick(View v) {
        finish();
    }
}
