/*
 * Adds spacing to the child cells of a GroupedRecyclerViewAdapter laid out in a grid, leaving
 * group headers and footers with no offset. Each child gets a bottom gap of verticalSpacing and
 * left and right insets chosen from its column, so every cell gives up the same width.
 */
package com.xiaomi.miui.feedback.ui.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;
    private GroupedRecyclerViewAdapter adapter;

    public GridDividerItemDecoration(GroupedRecyclerViewAdapter adapter, int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        // only child cells get spacing; it is spread evenly over the columns
        if (adapter.getItemType(position) == GroupedRecyclerViewAdapter.ItemType.TYPE_CHILD) {
            int totalHorizontalSpacing = horizontalSpacing * (spanCount - 1);
            int singleHorizontalSpacing = totalHorizontalSpacing / spanCount;
            int group = adapter.getGroupForPosition(position);
            // The column comes from the child's index within its group, so a group's first child
            // is treated as column 0.
            int childIndex = adapter.getChildIndex(group, position);
            int column = childIndex % spanCount;
            // With horizontalSpacing 12 and 3 spans, each cell gives up 8: column 0 gets left 0
            // right 8, column 1 left 4 right 4, column 2 left 8 right 0, making each gap between
            // neighbours 12.
            int offset = horizontalSpacing / spanCount;
            left = column * offset;
            right = singleHorizontalSpacing - left;
            bottom = verticalSpacing;
        }
        outRect.set(left, top, right, bottom);
    }

    private int getSpanCount(RecyclerView parent) {
        // Layout managers other than the two grid kinds yield -1.
        int spanCount = -1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            spanCount = gridManager.getSpanCount();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) manager;
            spanCount = staggeredManager.getSpanCount();
        }
        return spanCount;
    }
}
