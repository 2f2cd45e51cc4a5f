/*
 * Sets up a GridLayoutManager whose span lookup asks the grouped adapter for each row's type,
 * giving each child cell one span and every other row the full width.
 */
package com.xiaomi.miui.feedback.ui.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class GroupedGridLayoutManager extends GridLayoutManager {
    private GroupedRecyclerViewAdapter groupedAdapter;

    public GroupedGridLayoutManager(Context context, int spanCount, GroupedRecyclerViewAdapter adapter) {
        super(context, spanCount);
        groupedAdapter = adapter;
        setupSpanSizeLookup();
    }

    private void setupSpanSizeLookup() {
        setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = getSpanCount();
                // Rows of unknown type (-1 from getItemType), and all rows when no adapter is
                // given, also span the full row.
                int spanSize = spanCount;
                
                // children take one cell, headers and footers span the full row
                if (groupedAdapter != null) {
                    int type = groupedAdapter.getItemType(position);
                    if (type == GroupedRecyclerViewAdapter.ItemType.TYPE_CHILD) {
                        spanSize = 1;
                    }
                }
                return spanSize;
            }
        });
    }
}
