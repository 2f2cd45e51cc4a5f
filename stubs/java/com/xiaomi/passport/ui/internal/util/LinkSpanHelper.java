// Stand-in for the passport SDK's LinkSpanHelper (outside SDK, not served by any registry): turns
// the <a href> links of a text into clickable spans that report the link to a listener.
package com.xiaomi.passport.ui.internal.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

public class LinkSpanHelper {

    /**
     * linkColor null keeps the text's link color.
     */
    public static CharSequence buildLinkText(Context context, String text, Integer linkColor, boolean underline,
            OnSpanLinkClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        for (URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            final String link = urlSpan.getURL();
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClick(widget, link);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    if (linkColor != null) {
                        paint.setColor(linkColor);
                    }
                    paint.setUnderlineText(underline);
                }
            }, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public interface OnSpanLinkClickListener {
        void onLinkClick(View widget, String link);
    }
}
