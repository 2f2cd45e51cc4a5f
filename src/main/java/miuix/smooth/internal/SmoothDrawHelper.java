/*
 * Builds a smooth rounded outline for a rectangle and uses it in two ways: as a stroke drawn
 * around the shape, and as a clip overlay covering the part of the bounds outside the outline. The
 * outline comes from per-corner radii when they are set, and from the single corner radius
 * otherwise. Callers set the radii and stroke settings, call updatePaths with the view bounds, and
 * then call drawClipOverlay and drawStroke. Both draw methods use the paths cached by the last
 * updatePaths, so any change to the settings needs a new updatePaths call to reach the outline.
 * createPath builds a separate path and leaves the cached ones untouched.
 */
package miuix.smooth.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import miuix.smooth.SmoothPathProvider2;

public class SmoothDrawHelper {
    private Paint clipPaint;
    private SmoothPathProvider2 pathProvider;
    /**
     * When non-null, takes precedence over cornerRadius in buildSmoothPath.
     */
    private float[] cornerRadii;
    private float cornerRadius;
    private int strokeWidth = 0;
    /**
     * The stroke is drawn only while this color's alpha, the stroke width and the stroke paint's
     * alpha are all nonzero.
     */
    private int strokeColor = Color.TRANSPARENT;
    private Paint strokePaint;
    private Path strokePath;
    /**
     * Holds the widened bounds minus the smooth outline, which is the region outside the rounded
     * shape.
     */
    private Path clipPath;
    private RectF bounds;

    public SmoothDrawHelper() {
        this.clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePath = new Path();
        this.clipPath = new Path();
        this.pathProvider = new SmoothPathProvider2();
        this.bounds = new RectF();
    }

    /**
     * The array is stored as given rather than copied, and null falls back to the single
     * cornerRadius.
     */
    public void setCornerRadii(float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public float[] getCornerRadii() {
        return cornerRadii;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void updatePaths(Rect bounds) {
        // Grows the rect by half a pixel on each side, so Rect(0,0,100,50) becomes
        // RectF(-0.5,-0.5,100.5,50.5).
        this.bounds.set(bounds.left - 0.5f, bounds.top - 0.5f, bounds.right + 0.5f, bounds.bottom + 0.5f);

        float rawHalfWidth = 0.5f;
        // With no visible stroke the outline is inset by 0.5 only; a stroke width of 4 gives 0.5 +
        // 2 = 2.5, which keeps the outline half a stroke inside the edge.
        if (isValidStrokeWidth()) {
            rawHalfWidth += (float)strokeWidth / 2;
        }
        // Reuses the existing Path object; the inset value is passed both as the minimum unrounded
        // radius and as the half line width.
        strokePath = buildSmoothPath(strokePath, this.bounds, cornerRadii, cornerRadius, rawHalfWidth, rawHalfWidth);
        if (clipPath != null) {
            clipPath.reset();
        } else {
            clipPath = new Path();
        }
        // The clip path is the rectangle minus the outline, leaving only the corner areas outside
        // the rounded shape.
        clipPath.addRect(this.bounds, Path.Direction.CW);
        clipPath.op(strokePath, Path.Op.DIFFERENCE);
    }

    /**
     * Alpha 0 disables drawStroke and also changes the inset used by the next updatePaths.
     */
    public void setStrokeAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }

    private Path buildSmoothPath(Path result, RectF bounds, float[] cornerRadii, float cornerRadius,
                                 float minNotRoundedRadius, float rawHalfLineWidth) {
        // Selects the provider method by whether per-corner radii are set; both results go through
        // toSmoothPath into the reused result path.
        SmoothPathProvider2.SmoothData smoothData = cornerRadii == null ?
                pathProvider.buildSmoothData(bounds, cornerRadius, minNotRoundedRadius, rawHalfLineWidth) :
                pathProvider.buildSmoothDataFromRadii(bounds, cornerRadii, minNotRoundedRadius, rawHalfLineWidth);
        return pathProvider.toSmoothPath(result, smoothData);
    }

    public void drawClipOverlay(Canvas canvas, Xfermode xferMode) {
        // The transfer mode applies only to this one draw and is cleared afterwards, so the paint
        // does not keep it.
        clipPaint.setXfermode(xferMode);
        canvas.drawPath(clipPath, clipPaint);
        clipPaint.setXfermode(null);
    }

    public void drawStroke(Canvas canvas) {
        boolean validStroke = isValidStrokeWidth();
        if (validStroke) {
            canvas.save();
            // Width and color are applied on every draw, so their setters take effect at once, but
            // the path itself changes only through updatePaths.
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            canvas.drawPath(strokePath, strokePaint);
            canvas.restore();
        }
    }

    private boolean isValidStrokeWidth() {
        // Only checks for zero, so any nonzero width, including a negative one, counts as a
        // stroke.
        return strokeWidth != 0 && strokePaint.getAlpha() != 0 && Color.alpha(strokeColor) != 0;
    }

    /**
     * Unlike updatePaths, this uses the bounds without the half-pixel widening and returns a new
     * Path each call.
     */
    public Path createPath(Rect bounds) {
        boolean validStroke = isValidStrokeWidth();
        float rawHalfLineWidth = 0.5f;
        if (validStroke) {
            rawHalfLineWidth += (float)strokeWidth / 2;
        }
        Path result = new Path();
        return buildSmoothPath(result, new RectF(bounds), cornerRadii, cornerRadius,
                rawHalfLineWidth, rawHalfLineWidth);
    }
}
