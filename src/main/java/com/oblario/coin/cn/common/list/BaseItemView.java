package com.oblario.coin.cn.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row view of a BaseListAdapter. The adapter sets item and then calls bindData.
 */
public abstract class BaseItemView extends FrameLayout {
    protected CommonListItem item;

    public BaseItemView(Context context) {
        super(context);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItem(CommonListItem item) {
        this.item = item;
        bindData();
    }

    protected abstract void bindData();
}
