/*
 * Makes the first occurrence of a target substring in a SpannableString clickable, styled with a
 * given color and no underline. A click reports the target string back through ClickListener.
 */
package com.xiaomi.miui.feedback.sdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class SpanUtil {
    public interface ClickListener {
        void onClick2(String target);
    }

    public static void setClickableSpan(SpannableString span, final String target, final @ColorInt int color, final ClickListener clickListener) {
        if (span == null) {
            return;
        }
        String text = span.toString();
        // Nothing happens for an empty span text or an empty target.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(target)) {
            return;
        }
        if (text.indexOf(target) < 0) {
            return;
        }

        // Only the first occurrence is linked; for example, target "terms" in "terms and terms"
        // covers indices 0 to 5.
        int startIndex = text.indexOf(target);
        int endIndex = startIndex + target.length();
        if (startIndex < 0 || startIndex >= endIndex) {
            return;
        }

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(widget.getContext().getResources().getColor(android.R.color.transparent));
                }
                if (clickListener != null) {
                    clickListener.onClick2(target);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setUnderlineText(false);
                textPaint.clearShadowLayer();
                textPaint.setColor(color);
            }

        }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
}
