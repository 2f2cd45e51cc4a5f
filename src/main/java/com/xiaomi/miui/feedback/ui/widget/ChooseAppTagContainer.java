/*
 * A form row for choosing an app tag, shown only for exception reports on packages that
 * ModuleHelper reports as having tags. openAppTagPage loads the cached tag list for the package
 * and opens FeedbackAppTagFragment with the current tag, while setAppTagText writes the chosen tag
 * back into the row.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.xiaomi.miui.feedback.ui.activity.FeedbackAppTagFragment;
import com.xiaomi.miui.feedback.ui.model.AppTagAndRecommendInfo;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;

import java.util.ArrayList;

public class ChooseAppTagContainer extends FeedbackEditFragmentItem {

    public ChooseAppTagContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateVisibility(boolean isExceptionReport, String packageName) {
        if (isExceptionReport && ModuleHelper.hasAppTags(getContext(), packageName)) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public boolean isTagEmpty() {
        // As with isTagVisible, a hidden row returns false here, so only a visible row with blank
        // or whitespace-only text counts as empty.
        return isTagVisible() && TextUtils.isEmpty(this.getItemText().toString().trim());
    }

    public boolean isTagVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    public void setAppTagText(String tag) {
        this.setItemText(tag);
    }

    public void openAppTagPage(Activity activity, String tag, String packageName) {
        Context context = activity.getApplicationContext();
        final ArrayList<AppTagAndRecommendInfo> tagList = ModuleHelper.getSystemAppTagsFromCache(context, packageName);
        FeedbackAppTagFragment.start(activity, tag, packageName, tagList);
    }

}
