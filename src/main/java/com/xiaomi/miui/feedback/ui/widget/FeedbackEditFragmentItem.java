/*
 * A labelled row layout: the constructor reads itemLabel and itemHint from the XML attributes,
 * inflates the shared row layout into this view, and puts the label and hint onto its two
 * TextViews. Subclasses read and write the row's value only through getItemText and setItemText.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.AnimUtil;

public class FeedbackEditFragmentItem extends LinearLayout {

    private TextView itemTextView;

    public FeedbackEditFragmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FeedbackEditFragmentItem);
        String itemLabel = attributes.getString(R.styleable.FeedbackEditFragmentItem_itemLabel);
        String itemHint = attributes.getString(R.styleable.FeedbackEditFragmentItem_itemHint);
        // The TypedArray is recycled only after both strings are read, since it must not be read
        // once recycled.
        attributes.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.feedback_layout_edit_fragment_item, this);
        TextView itemLabelView = (TextView) findViewById(R.id.item_label);
        itemTextView = (TextView) findViewById(R.id.item_text);
        itemLabelView.setText(itemLabel);
        itemTextView.setHint(itemHint);
        AnimUtil.resetScale(this);
    }

    public boolean isItemEmpty() {
        // Whitespace-only text counts as empty.
        return TextUtils.isEmpty(itemTextView.getText().toString().trim());
    }

    public CharSequence getItemText() {
        return itemTextView.getText();
    }

    public void setItemText(String text) {
        itemTextView.setText(text);
    }

}
