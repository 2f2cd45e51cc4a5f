/*
 * Binds each AppInfo to an item_feedback_app row, showing its title, package name and icon. The
 * row's horizontal padding starts at the feedback_app_tag_margin_start dimension and can be
 * changed later for split layouts.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.AppInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.util.AnimUtil;

public class AppListAdapter extends BaseAdapter<AppInfo> {
    private int horizontalPadding;

    public AppListAdapter(Context context) {
        super();
        horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.feedback_app_tag_margin_start);
    }

    @Override
    protected void bindItem(@NonNull BaseViewHolder holder, int position, int absoluteAdapterPosition) {
        // Rows are recycled, so the scale reset and padding are applied on every bind, and a
        // reused row picks up the current horizontalPadding.
        AnimUtil.resetScale(holder.itemView);
        holder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        AppInfo appInfo = items.get(position);
        holder.setText2(R.id.app_name, appInfo.appTitle);
        holder.setText2(R.id.app_package_name,appInfo.packageName);
        ((ImageView) holder.getView(R.id.app_icon)).setImageDrawable(appInfo.icon);
    }

    /**
     * notifyDataSetChanged rebinds every row, so rows already on screen get the new padding.
     */
    public void setHorizontalPadding(int padding) {
        horizontalPadding = padding;
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_feedback_app;
    }
}
