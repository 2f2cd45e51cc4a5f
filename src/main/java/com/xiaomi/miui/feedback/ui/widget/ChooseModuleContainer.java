/*
 * A labelled form row for the module choice, reusing FeedbackEditFragmentItem's layout and
 * attributes unchanged.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class ChooseModuleContainer extends FeedbackEditFragmentItem {
    public ChooseModuleContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
