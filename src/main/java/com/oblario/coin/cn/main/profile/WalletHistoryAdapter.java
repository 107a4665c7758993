/*
 * Builds a list adapter whose rows are WalletHistoryItemView instances, one per created view,
 * whatever the view type.
 */
package com.oblario.coin.cn.main.profile;

import android.view.ViewGroup;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.BaseListAdapter;

public class WalletHistoryAdapter extends BaseListAdapter {
    @Override
    protected BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new WalletHistoryItemView(parent.getContext());
    }
}
