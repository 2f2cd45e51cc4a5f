/*
 * Fills a LinearLayout with one child per item returned by getItems. Subclasses override getItems,
 * getItemLayoutId and bindItemView; the base versions supply no items, no layout and no binding.
 * refresh resets itemCount, binds the list and hides the container when nothing is shown.
 * bindItems reuses existing children by index, inflates only the missing ones and hides the
 * surplus, so a list that shrinks keeps its views for later reuse.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Container that inflates, reuses and binds one child view per item.
 */
public class SubitemContainer {
    protected Context context;
    protected LayoutInflater inflater;
    protected LinearLayout container;
    /**
     * Counts the items bound in the current refresh; bindItems starts at this child index and then
     * adds the list size to it.
     */
    protected int itemCount;

    public SubitemContainer(Context context, LayoutInflater inflater, LinearLayout container) {
        this.context = context;
        this.inflater = inflater;
        this.container = container;
    }

    protected LinearLayout createItemView() {
        // The throwaway LinearLayout parent lets the root layout params resolve without attaching
        // the view.
        return (LinearLayout) inflater.inflate(getItemLayoutId(), new LinearLayout(context), false);
    }

    public void refresh() {
        List list = getItems();
        itemCount = 0;
        if (container == null) {
            return;
        } else {
            if (list != null && !list.isEmpty()) {
                bindItems(list);
                container.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
            } else {
                container.setVisibility(View.GONE);
                return;
            }
        }
    }

    protected void bindItems(List list) {
        int c = container.getChildCount();
        // Example: with itemCount 0, three children and a two-item list, size is 2 and n is 3, so
        // children 0 and 1 are rebound and child 2 is hidden.
        int size = list.size() + itemCount;
        int n = Math.max(c, size);
        for (int i = itemCount; i < n; i++) {
            LinearLayout itemView = null;
            if (i < c) {
                itemView = (LinearLayout) container.getChildAt(i);
            } else {
                itemView = createItemView();
                container.addView(itemView);
            }
            if (i < size) {
                itemView.setVisibility(View.VISIBLE);
                bindItemView(itemView, list.get(i - itemCount));
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
        itemCount += list.size();
    }

    public List getItems() {
        return null;
    }

    protected void bindItemView(LinearLayout itemView, Object item) {
    }

    protected int getItemLayoutId() {
        return -1;
    }

    public void setItems(List items) {
    }
}
