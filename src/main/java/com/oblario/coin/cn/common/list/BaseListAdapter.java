/*
 * Adapter base that keeps its own list of CommonListItems and takes each row's view type from its
 * item. Subclasses build a BaseItemView for each view type, and binding passes the item at that
 * position to the view's setItem.
 */
package com.oblario.coin.cn.common.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are BaseItemViews made by createItemView.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned list: setItems copies the entries, so later additions or removals in the caller's list
     * do not show until setItems is called again.
     */
    private final List<CommonListItem> items = new ArrayList<>();

    protected abstract BaseItemView createItemView(ViewGroup parent, int viewType);

    public void setItems(List<CommonListItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Full refresh: no item animations, and every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemView itemView = createItemView(parent, viewType);
        // These params replace any set by createItemView, so every row fills the width and wraps
        // its height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, so an empty anonymous subclass is enough.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseItemView) holder.itemView).setItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
