/*
 * Supplies the clock-in list's rows: for every view type it builds a new ClockInItemView in the
 * parent's context, with default attributes and style.
 */
package com.oblario.coin.cn.main.clockin.view;

import android.view.ViewGroup;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.BaseListAdapter;

public final class ClockInAdapter extends BaseListAdapter {
    @Override
    protected BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new ClockInItemView(parent.getContext(), null, 0, 6, null);
    }
}
