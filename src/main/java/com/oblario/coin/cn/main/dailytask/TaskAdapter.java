/*
 * Creates a TaskItemView for every row regardless of the view type.
 */
package com.oblario.coin.cn.main.dailytask;

import android.view.ViewGroup;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.BaseListAdapter;

public class TaskAdapter  extends BaseListAdapter {
    @Override
    protected BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new TaskItemView(parent.getContext());
    }
}
