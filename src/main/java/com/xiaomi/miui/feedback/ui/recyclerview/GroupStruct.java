/*
 * The shape of one adapter group: whether it has a header and a footer, and how many children it
 * holds. Only the footer flag can change after construction.
 */
package com.xiaomi.miui.feedback.ui.recyclerview;

/**
 * One group of a GroupedRecyclerViewAdapter: an optional header, its children, then an optional
 * footer.
 */
public class GroupStruct {
    private boolean hasHeader;
    private boolean hasFooter;
    private int childrenCount;

    public GroupStruct(boolean hasHeader, boolean hasFooter, int childrenCount) {
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
        this.childrenCount = childrenCount;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    /**
     * Counts children only; the header and footer are counted by the flags, so a group with both
     * and 3 children covers five items.
     */
    public int getChildrenCount() {
        return childrenCount;
    }
}
