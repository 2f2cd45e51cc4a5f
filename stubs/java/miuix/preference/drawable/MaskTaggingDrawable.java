package miuix.preference.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import miuix.internal.graphics.drawable.TaggingDrawable;

/**
 * Stand-in for miuix's MaskTaggingDrawable (outside SDK, not served by any registry): a tagging
 * drawable that can paint a mask over the row between two x positions, inset at the top of the
 * first row and the bottom of the last.
 */
public class MaskTaggingDrawable extends TaggingDrawable {
    private boolean maskEnabled;
    private Paint maskPaint;
    private int maskLeft;
    private int maskTop;
    private int maskRight;
    private int maskBottom;
    private int maskStart;
    private int maskEnd;
    private boolean first;
    private boolean last;

    public MaskTaggingDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
        invalidateSelf();
    }

    /**
     * The style is how the mask's corners look; the stand-in paints square ones for every style.
     */
    public void setMaskPaint(Paint paint, int left, int top, int right, int bottom, int style) {
        maskPaint = paint;
        maskLeft = left;
        maskTop = top;
        maskRight = right;
        maskBottom = bottom;
        invalidateSelf();
    }

    /**
     * The x range of the mask; isRtl does not change it, the caller has mirrored it already.
     */
    public void setMaskBounds(int start, int end, boolean isRtl) {
        maskStart = start;
        maskEnd = end;
        invalidateSelf();
    }

    public void setPositionInGroup(boolean first, boolean last) {
        this.first = first;
        this.last = last;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (maskEnabled && maskPaint != null) {
            Rect bounds = getBounds();
            canvas.drawRect(maskStart + maskLeft, bounds.top + (first ? maskTop : 0),
                    maskEnd - maskRight, bounds.bottom - (last ? maskBottom : 0), maskPaint);
        }
    }
}
