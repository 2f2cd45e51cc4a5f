/*
 * Grouped adapter over CategoryInfo entries. Each group has an item_module_title header with the
 * category title and one item_module row per entry of getMustDisplayItems. It ends with an
 * item_module_footer footer that binds nothing.
 */
package com.xiaomi.miui.feedback.ui.activity;

import androidx.annotation.NonNull;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.model.CategoryInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.recyclerview.GroupedRecyclerViewAdapter;

import java.util.List;

public class CategoryListAdapter extends GroupedRecyclerViewAdapter<CategoryInfo> {

    public void setCategories(List<CategoryInfo> items) {
        setItems(items);
    }

    @Override
    protected void bindFooter(@NonNull BaseViewHolder holder, int groupPosition) {

    }

    @Override
    protected void bindHeader(@NonNull BaseViewHolder holder, int groupPosition) {
        // Negative positions are skipped, so such a bind sets nothing on the view.
        if (groupPosition < 0) return;
        CategoryInfo categoryInfo = items.get(groupPosition);
        holder.setText2(R.id.feedback_modules_title, categoryInfo.getTitle());
    }

    @Override
    protected void bindChild(@NonNull BaseViewHolder holder, int groupPosition, int childPosition) {
        if (groupPosition < 0 || childPosition < 0) return;
        CategoryInfo category = items.get(groupPosition);
        // Every must-display item is cast to AppInfo, so that list may hold only AppInfo instances
        // or binding throws ClassCastException.
        AppInfo childItem = (AppInfo) category.getMustDisplayItems().get(childPosition);
        int leftResId, topResId, rightResId, bottomResId;
        leftResId = topResId = rightResId = bottomResId = 0;
        // Only the right drawable varies: serverId -1 gives ic_module_down, -2 gives ic_module_up,
        // and any other id passes 0 like the other three sides.
        if (childItem.serverId == -1) {
            rightResId = R.drawable.ic_module_down;
        } else if (childItem.serverId == -2) {
            rightResId = R.drawable.ic_module_up;
        }
        holder.setCompoundDrawables(R.id.feedback_subitem_name, leftResId, topResId, rightResId, bottomResId);
        holder.setText2(R.id.feedback_subitem_name, childItem.getShowAppTitle());
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.item_module_title;
    }

    @Override
    protected int getChildLayout() {
        return R.layout.item_module;
    }

    @Override
    protected int getFooterLayout() {
        return R.layout.item_module_footer;
    }
}
