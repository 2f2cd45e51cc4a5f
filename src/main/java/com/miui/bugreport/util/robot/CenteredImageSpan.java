/*
 * Draws a bitmap inside text as an image span that sits vertically centred on its line, and
 * reports line metrics that centre the image on the text around it. getSize and draw both use one
 * drawable from a weak cache, so the bounds used to size the span are the same bounds used to draw
 * it.
 */
package com.miui.bugreport.util.robot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
    /**
     * Weak so the drawable can be garbage-collected; getCachedDrawable builds it again from
     * getDrawable once the reference is cleared.
     */
    private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    private Drawable getCachedDrawable() {
        Drawable result;
        WeakReference<Drawable> wr = this.cachedDrawable;
        if (wr != null) {
            result = wr.get();
        } else {
            result = null;
        }
        if (result == null) {
            result = getDrawable();
            this.cachedDrawable = new WeakReference<>(result);
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The image is shifted down from top by half of the space the image leaves free: with top
        // 0, bottom 40 and an image 32 high, it is drawn from y 4.
        Drawable drawable = getCachedDrawable();
        canvas.save();
        // Vertically center the image within the line
        canvas.translate(x, ((bottom - top) - drawable.getBounds().bottom) / 2 + top);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override // android.text.style.DynamicDrawableSpan
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getCachedDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int imgHeight = rect.bottom - rect.top;
            // Worked example: a font height of 40 and an image height of 32 give padding 10,
            // offset 6 and ascent -26, so the line is exactly 32 tall and the image is lifted by a
            // quarter of the font height.
            int imgPading = fontHeight / 4;
            int offset = (imgHeight / 2) - imgPading;
            fm.ascent = -((imgHeight / 2) + imgPading);
            fm.top = fm.ascent;
            fm.bottom = offset;
            fm.descent = offset;
        }
        // The width is the right edge of the bounds, which equals the image width only when the
        // left edge is 0.
        return rect.right;
    }
}
