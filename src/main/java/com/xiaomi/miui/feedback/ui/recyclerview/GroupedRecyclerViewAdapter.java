/*
 * Flattens a list of groups, each with an optional header, its children and an optional footer,
 * into consecutive data rows of a BaseAdapter. getItemType, getGroupForPosition and getChildIndex
 * each walk the groups from the start, summing getGroupItemCount, to map a data position to a row
 * type, a group and a child index, so each lookup costs time linear in the number of groups. Each
 * item must be a GroupStruct, since every walk casts it. bindItem uses these lookups to dispatch
 * to bindHeader, bindChild or bindFooter.
 */
package com.xiaomi.miui.feedback.ui.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class GroupedRecyclerViewAdapter<T> extends BaseAdapter<T> {
    private OnChildClickListener onChildClickListener;

    protected abstract void bindFooter(@NonNull BaseViewHolder holder, int groupIndex);
    protected abstract void bindHeader(@NonNull BaseViewHolder holder, int groupIndex);
    protected abstract void bindChild(@NonNull BaseViewHolder holder, int groupIndex, int childIndex);

    protected abstract int getHeaderLayout();
    protected abstract int getFooterLayout();
    protected abstract int getChildLayout();

    @Override
    protected final int getItemLayout(int type) {
        switch (type) {
            case ItemType.TYPE_HEADER:
                return getHeaderLayout();
            case ItemType.TYPE_FOOTER:
                return getFooterLayout();
            case ItemType.TYPE_CHILD:
                return getChildLayout();
            default:
                // Unknown types, such as -1 from a position past the last group, map to layout 0.
                return 0;
        }
    }

    @Override
    protected int getItemType(int position) {
        int count = 0;
        int groupCount = items.size();

        for (int i = 0; i < groupCount; i++) {
            GroupStruct group = (GroupStruct) items.get(i);
            // The ++count runs only when the group has a header, so count stays just past the rows
            // counted so far. Example: with group A (header, 2 children, footer) and group B (1
            // child only), position 4 passes A at count 4 and is B's child once count reaches 5.
            if (group.hasHeader() && position < ++count) {
                return ItemType.TYPE_HEADER;
            }
            count += group.getChildrenCount();
            if (position < count) {
                return ItemType.TYPE_CHILD;
            }
            if (group.hasFooter() && position < ++count) {
                return ItemType.TYPE_FOOTER;
            }
        }
        // Positions past the last group give -1.
        return -1;
    }

    /**
     * Out-of-range group indexes count as empty groups.
     */
    public int getGroupItemCount(int group) {
        int count = 0;
        if (group >= 0 && group < items.size()) {
            GroupStruct groupData = (GroupStruct) items.get(group);
            if (groupData.hasHeader()) count++;
            count += groupData.getChildrenCount();
            if (groupData.hasFooter()) count++;
        }
        return count;
    }

    public int getGroupForPosition(int position) {
        int count = 0;
        int groupCount = items.size();

        for (int i = 0; i < groupCount; i++) {
            count += getGroupItemCount(i);
            if (position < count) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bindItem(@NonNull BaseViewHolder holder, int position, int itemViewType) {
        int group = getGroupForPosition(position);

        switch (itemViewType) {
            case ItemType.TYPE_HEADER:
                bindHeader(holder, group);
                break;
            case ItemType.TYPE_FOOTER:
                bindFooter(holder, group);
                break;
            case ItemType.TYPE_CHILD:
                final int child = getChildIndex(group, position);
                if (onChildClickListener != null) {
                    // The click listener captures the group, child and data position of this bind.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onChildClickListener.onChildClick(holder, group, child, position);
                        }
                    });
                }
                bindChild(holder, group, child);
                break;
        }
    }

    public int getChildIndex(int group, int position) {
        int groupCount = items.size();
        if (group < 0 || group >= groupCount) {
            return -1;
        }
        int count = 0;

        for (int i = 0; i < groupCount; i++) {
            count += getGroupItemCount(i);
            if (i == group) {
                // count is now the position just past this group; step back over the footer
                GroupStruct groupData = (GroupStruct) items.get(group);
                // With the example above, getChildIndex(1, 4) reaches count 5 after B, giving 1 -
                // (5 - 4) + 0 = 0; for A's second child at position 2, count is 4 and 2 - 2 + 1 =
                // 1.
                return groupData.getChildrenCount() - (count - position) + (groupData.hasFooter() ? 1 : 0);
            }
        }
        return -1;
    }

    @Override
    protected int getDataCount() {
        int total = 0;
        int groupCount = items.size();
        for (int i = 0; i < groupCount; i++) {
            total += getGroupItemCount(i);
        }
        return total;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    public interface OnChildClickListener {
        void onChildClick(BaseViewHolder view, int group, int child, int position);
    }

    /**
     * Values 4 to 6 stay clear of BaseAdapter's header and footer types 1 and 2, which
     * getItemViewType checks first.
     */
    public static class ItemType {
        public static final int TYPE_HEADER = 4;
        public static final int TYPE_FOOTER = 5;
        public static final int TYPE_CHILD = 6;
    }
}
