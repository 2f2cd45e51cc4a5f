/*
 * Provides a RecyclerView adapter base that places an optional header view before the data rows
 * and an optional footer view after them. getItemCount, getItemViewType and onBindViewHolder
 * translate adapter positions to data positions, subtracting one whenever a header is set, so
 * subclasses see only data positions through getItemType, getItemLayout and bindItem. Header and
 * footer rows reuse the single view passed to their setters and are not bound.
 */
package com.xiaomi.miui.feedback.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Holds the list passed to setItems itself, so changes made through getItems reach the screen
     * only after a notify call.
     */
    protected List<T> items = new ArrayList<>();
    protected View footerView;
    protected View headerView;
    private OnItemClickListener onItemClickListener;

    public List<T> getItems() {
        return items;
    }

    protected abstract void bindItem(@NonNull BaseViewHolder holder, int position, int itemViewType);

    protected int getDataCount() {
        return items.size();
    }

    public void setHeaderView(View v) {
        headerView = v;
        notifyDataSetChanged();
    }

    public void setFooterView(View v) {
        footerView = v;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored, leaving the current items and display unchanged.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public final BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 2 reuse the shared header or footer view only while that view is set;
        // otherwise they are inflated from getItemLayout like any other type.
        if (headerView != null && viewType == ItemType.ITEM_HEADER) {
            return new BaseViewHolder(headerView);
        }
        if (footerView != null && viewType == ItemType.ITEM_FOOTER) {
            return new BaseViewHolder(footerView);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(getItemLayout(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    protected abstract int getItemLayout(int itemViewType);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public final void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (position < 0 || position > getItemCount()) return;
        final int itemViewType = getItemViewType(position);

        // Header and footer rows carry no data, so they are neither bound nor given the item click
        // listener.
        if (itemViewType == ItemType.ITEM_HEADER || itemViewType == ItemType.ITEM_FOOTER) {
            return;
        }

        // a header view occupies adapter position 0, so data positions are shifted by one
        final int finalPosition = headerView == null ? position : position - 1;
        bindItem(holder, finalPosition, itemViewType);

        if (onItemClickListener != null) {
            // The listener captures this bind's data position, so a click reports where the row
            // was when it was last bound.
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, finalPosition);
                }
            });
        }
    }

    /**
     * Receives a data position already shifted past the header; subclass types should avoid 1 and
     * 2, which name the header and footer.
     */
    protected int getItemType(int position) {
        return ItemType.ITEM_NORMAL;
    }

    @Override
    public final int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return ItemType.ITEM_HEADER;
        }
        // The footer always takes the last adapter position; e.g. with a header, a footer and 3
        // items the count is 5, so position 4 is the footer and positions 1 to 3 map to data
        // positions 0 to 2.
        if (footerView != null && position == getItemCount() - 1) {
            return ItemType.ITEM_FOOTER;
        }
        if (headerView != null) {
            position = position - 1;
        }
        return getItemType(position);
    }

    @Override
    public final int getItemCount() {
        int realDataCount = getDataCount();
        if (headerView == null && footerView == null) {
            return realDataCount;
        } else if (headerView != null && footerView == null) {
            return realDataCount + 1;
        } else if (headerView == null && footerView != null) {
            return realDataCount + 1;
        } else {
            return realDataCount + 2;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ItemType {
        public static final int ITEM_HEADER = 1;
        public static final int ITEM_FOOTER = 2;
        public static final int ITEM_NORMAL = 3;
    }
}
