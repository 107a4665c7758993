package com.oblario.coin.cn.common.list;

/**
 * One row of a BaseListAdapter: the bound data and its view type.
 */
public class CommonListItem {
    private final Object data;
    private final int type;

    public CommonListItem(Object data, int viewType) {
        this.data = data;
        this.type = viewType;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
