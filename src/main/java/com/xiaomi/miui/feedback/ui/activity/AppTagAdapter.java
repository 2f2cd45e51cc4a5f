/*
 * Binds each AppTagAndRecommendInfo to an item_feedback_app_tag row, showing only its mShowContent
 * text. Like AppListAdapter, it resets the scale and applies a horizontal padding that defaults to
 * feedback_app_tag_margin_start.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.AppTagAndRecommendInfo;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.util.AnimUtil;

public class AppTagAdapter extends BaseAdapter<AppTagAndRecommendInfo> {
    private int horizontalPadding;

    public AppTagAdapter(Context context) {
        super();
        horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.feedback_app_tag_margin_start);
    }

    @Override
    protected void bindItem(@NonNull BaseViewHolder holder, int position, int absoluteAdapterPosition) {
        AnimUtil.resetScale(holder.itemView);
        // Padding is reapplied on each bind so recycled rows take the current horizontalPadding.
        holder.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        AppTagAndRecommendInfo item = items.get(position);
        holder.setText2(R.id.tv_title, item.mShowContent);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_feedback_app_tag;
    }

    /**
     * notifyDataSetChanged sends every visible row through bindItem again so it picks up the new
     * value.
     */
    public void setHorizontalPadding(int padding) {
        horizontalPadding = padding;
        notifyDataSetChanged();
    }
}
