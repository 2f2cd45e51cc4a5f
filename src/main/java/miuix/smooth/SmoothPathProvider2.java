/*
 * Turns a rectangle and up to eight corner radii into a smoothed rounded outline drawn as an
 * Android Path. buildSmoothDataFromRadii copies the radii and scales them down where they overlap.
 * It then has four CornerData objects each compute an arc box, angles and Bézier points from the
 * rectangle size and the stored curve and arc ratios. toSmoothPath walks the corners clockwise on
 * screen from the top-left, drawing for each an arc, up to two Béziers, and a straight edge
 * segment only where the edge is longer than the two corners claim. SmoothData must be built
 * first; a SmoothData without four corners is drawn as a plain rectangle.
 */
package miuix.smooth;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The only instance state is two ratios, read by the build methods. toSmoothPath works only from
 * the SmoothData it is given, so one instance can serve many shapes.
 */
public class SmoothPathProvider2 {

    /**
     * Multiplies each corner's extent before the tension solve and sets how far a corner may reach
     * along an edge. It is also stored as SmoothData.cornerRatio for the edge checks in
     * toSmoothPath.
     */
    private float curveRatio = 0.46f;
    /**
     * Passed to computeCorner as its smoothness and stored as SmoothData.smoothness. It is the
     * extent a corner gets on a long edge, so 0.80 gives angles of 36°.
     */
    private float arcRatio = 0.80f;

    /**
     * Returns r·(1 − sin a), the step in from the arc box edge to the arc's end point. With r = 10
     * and a = 36° it is about 4.12; at a = 0 it is the full radius.
     */
    private static double sineInset(float radius, double horizontalAngle) {
        return radius * (1.0 - Math.sin(horizontalAngle));
    }

    /**
     * Same formula as sineInset. computeCorner applies it to the vertical angle, where it gives
     * the other coordinate of the arc end point.
     */
    private static double sineInsetAlt(float radius, double verticalAngle) {
        return radius * (1.0 - Math.sin(verticalAngle));
    }

    /**
     * Returns r·(1 − tan(a/2)), where the Bézier's first control point sits along the edge. r = 10
     * and a = 36° give about 6.75, and a = 0 gives r, the circle's own tangent point.
     */
    private static double tanHalfInset(float radius, double angle) {
        return radius * (1.0 - Math.tan(angle / 2f));
    }

    /**
     * Returns r·(1 − cos a). r = 10 and a = 36° give about 1.91, the short offset of the arc end
     * point from the edge the curve heads for.
     */
    private static double cosineInset(float radius, double verticalAngle) {
        return radius * (1.0 - Math.cos(verticalAngle));
    }

    /**
     * Same formula as cosineInset, applied to the horizontal angle.
     */
    private static double cosineInsetAlt(float radius, double horizontalAngle) {
        return radius * (1.0 - Math.cos(horizontalAngle));
    }

    /**
     * Same formula as tanHalfInset, applied to the horizontal angle.
     */
    private static double tanHalfInsetAlt(float radius, double angle) {
        return radius * (1.0 - Math.tan(angle / 2f));
    }

    /**
     * Returns 1.5·r·tan(a/2) / (cos a + 1), the gap between the two Bézier control points on the
     * edge. r = 10 and a = 36° give about 2.69; a = 0 gives 0.
     */
    private static double handleLength(float radius, double angle) {
        return radius * 1.5 * Math.tan(angle / 2f) / (Math.cos(angle) + 1.0);
    }

    /**
     * Same formula as handleLength, used for the horizontal angle.
     */
    private static double handleLengthAlt(float radius, double angle) {
        return radius * 1.5 * Math.tan(angle / 2f) / (Math.cos(angle) + 1.0);
    }

    /**
     * Returns 2(cos a + 1)(0.46·k4 + tan(a/2)) / (3·tan(a/2)) − 1, the fraction of the handle
     * length added to push the Bézier's end point further along the edge. The zero check keeps the
     * division by tan(0) = 0 from running. Example: extent 0.8 times curve ratio 0.46 gives k4 =
     * 0.368, and at a = 36° the result is about 0.834.
     */
    private static double solveTension(double k4, double angle) {
        return angle == 0.0
                ? 0.0
                : 2.0 * (Math.cos(angle) + 1.0) * (k4 * 0.46f + Math.tan(angle / 2f))
                        / (3.0 * Math.tan(angle / 2f))
                        - 1.0;
    }

    /**
     * Same formula and zero guard as solveTension, used for the horizontal angle.
     */
    private static double solveTensionAlt(double k4, double angle) {
        return angle == 0.0
                ? 0.0
                : 2.0 * (Math.cos(angle) + 1.0) * (k4 * 0.46f + Math.tan(angle / 2f))
                        / (3.0 * Math.tan(angle / 2f))
                        - 1.0;
    }

    /**
     * True when an edge of length available is no longer than what two adjacent corners claim, (rA
     * + rB)·(k4·factor + 1). With the defaults the multiplier is 1.368, so two radii of 10 claim
     * 27.36. An edge of 24 fits, so toSmoothPath draws no straight segment there.
     */
    private static boolean fitsLimit(float available, float radiusA, float radiusB,
            double k4, float factor) {
        return available <= (radiusA + radiusB) * (k4 * factor + 1.0);
    }

    /**
     * Same test as fitsLimit; clampedRatio and the top and bottom edge checks use this copy.
     */
    private static boolean fitsLimitAlt(float available, float radiusA, float radiusB,
            double k4, float factor) {
        return available <= (radiusA + radiusB) * (k4 * factor + 1.0);
    }

    /**
     * Picks a corner's extent. When extent exceeds 2r·(k4·factor + 1) it returns k4; otherwise it
     * returns (extent / 2r − 1) / factor clamped to [0, 1], and both branches give k4 exactly at
     * the limit. With r = 10 and factor 0.46, width 100 gives 0.8, width 24 gives 0.2 / 0.46 ≈
     * 0.435, and width 15 goes negative and clamps to 0.
     */
    private static double clampedRatio(float extent, float radius, double k4, float factor) {
        return fitsLimitAlt(extent, radius, radius, k4, factor)
                ? Math.max(Math.min(((extent / (2.0F * radius)) - 1.0F) / factor, 1.0F), 0.0F)
                : k4;
    }

    /**
     * Same as clampedRatio but tested with fitsLimit; computeCorner uses it for the height.
     */
    private static double clampedRatioAlt(float extent, float radius, double k4, float factor) {
        return fitsLimit(extent, radius, radius, k4, factor)
                ? Math.max(Math.min(((extent / (2.0F * radius)) - 1.0F) / factor, 1.0F), 0.0F)
                : k4;
    }

    /**
     * Path.arcTo takes degrees, so the radian angles are converted here.
     */
    private static double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    /**
     * Maps an extent in [0, 1] to an angle from 0 to π/4; extent 0.8 gives 0.2π, or 36°.
     */
    private static double piQuarterAngle(double clampedRatio) {
        return clampedRatio * Math.PI / 4.0;
    }

    /**
     * Same mapping as piQuarterAngle, used for the horizontal extent.
     */
    private static double piQuarterAngleAlt(double clampedRatio) {
        return clampedRatio * Math.PI / 4.0;
    }

    /**
     * Scales the handle length by the tension to get the extra end-point offset: 0.834 × 2.69 ≈
     * 2.25.
     */
    private static double multiply(double tension, double handleLength) {
        return tension * handleLength;
    }

    /**
     * Same product as multiply, for the horizontal side.
     */
    private static double multiplyAlt(double tension, double handleLength) {
        return tension * handleLength;
    }

    /**
     * Package-private getters, read at the start of buildSmoothDataFromRadii.
     */
    float getCurveRatio() {
        return curveRatio;
    }

    float getArcRatio() {
        return arcRatio;
    }

    /**
     * Result of a build: the rectangle's size, the two ratios that the edge checks in toSmoothPath
     * need, and one CornerData per corner. toSmoothPath treats it as incomplete unless all four
     * corners are set.
     */
    public static class SmoothData {

        public float width;

        public float height;

        /**
         * Holds the arc ratio passed at construction; toSmoothPath uses it as k4 in the edge-fit
         * checks.
         */
        public double smoothness;

        /**
         * Holds the curve ratio passed at construction; toSmoothPath uses it as the factor in the
         * edge-fit checks.
         */
        public float cornerRatio;

        // 左上角,右上角,右下角,左下角
        public CornerData topLeft;

        public CornerData topRight;

        public CornerData bottomRight;

        public CornerData bottomLeft;

        /**
         * Leaves all corners null, and until they are filled toSmoothPath draws a plain width ×
         * height rectangle at the origin.
         */
        public SmoothData(float width, float height, double smoothness, float cornerRatio) {
            this.width = width;
            this.height = height;
            this.smoothness = smoothness;
            this.cornerRatio = cornerRatio;
            this.topLeft = null;
            this.topRight = null;
            this.bottomRight = null;
            this.bottomLeft = null;
        }
    }

    /**
     * Per-corner geometry filled by computeCorner: one circular radius, the arc box and angles,
     * and two four-point runs for the Béziers that meet the horizontal and vertical edges. Each
     * array is stored in the clockwise order toSmoothPath travels. Index 0 is where the segment is
     * meant to start, either a line target or the arc's end, and indices 1 to 3 are the cubicTo
     * arguments.
     */
    public static class CornerData {

        public float radius; // 圆角半径

        /**
         * Extent chosen by clampedRatio from the bounds width; 0 means toSmoothPath draws no
         * horizontal-edge Bézier.
         */
        public double extentX; // x 方向圆角因子

        /**
         * Same as extentX, for the bounds height and the vertical-edge Bézier.
         */
        public double extentY; // y 方向圆角因子

        /**
         * Equals extentX·π/4, the part of the quarter circle given to the horizontal-edge Bézier.
         * verticalAngle does the same from extentY.
         */
        public double horizontalAngle; // 水平夹角

        public double verticalAngle; // 垂直夹角

        /**
         * Degrees left for the circular arc after both angles: 90° − 36° − 36° = 18° with the
         * default extents.
         */
        public float sweepAngle; // 扫过夹角

        /**
         * Points for the horizontal-edge Bézier: the arc end point, two control points on the
         * edge, and an end point on the edge past the circle's tangent point.
         */
        public PointF[] curvePoints = new PointF[4]; // 曲线点

        /**
         * Points for the vertical-edge Bézier, built the same way from verticalAngle with the x
         * and y roles swapped.
         */
        public PointF[] tangentPoints = new PointF[4]; // 切线点

        /**
         * The 2r square box of the corner circle, placed inside the insets.
         */
        public RectF arcBounds; // 圆弧外接矩形

        /**
         * Fills this corner for cornerIndex 0 to 3 (top-left, top-right, bottom-right,
         * bottom-left). Any other index still sets the radius and angles but leaves arcBounds and
         * the point arrays as they were, which is null on a fresh instance. leftInset moves both
         * the left and right sides inward, and topInset both the top and bottom.
         */
        public void computeCorner(
                float radius, RectF bounds, float leftInset, float topInset,
                double smoothness, float curveRatio, int cornerIndex) {
            this.radius = radius;
            float boundsWidth = bounds.width();
            float boundsHeight = bounds.height();
            float left = bounds.left;
            float top = bounds.top;
            float right = bounds.right;
            float bottom = bounds.bottom;
            // Both extents use the full bounds size, ignore the insets, and count this corner's
            // own radius at both ends of the edge.
            this.extentX = clampedRatio(boundsWidth, this.radius, smoothness, curveRatio);
            this.extentY = clampedRatioAlt(boundsHeight, this.radius, smoothness, curveRatio);
            this.horizontalAngle = piQuarterAngleAlt(this.extentX);
            this.verticalAngle = piQuarterAngle(this.extentY);
            // Example: extents of 0.8 and 0.8 give 36° each and an 18° sweep; extents of 0 and 0
            // give a full 90° arc.
            this.sweepAngle = (float) toDegrees(
                    Math.PI / 2.0 - this.verticalAngle - this.horizontalAngle); // 填充扫过角度

            // The horizontal tension uses extentX·curveRatio as k4. With r = 10 at 36° the values
            // are: sine inset 4.12, cosine inset 1.91, tan-half inset 6.75, handle 2.69 and extra
            // offset about 2.25.
            double tensionA = solveTensionAlt(this.extentX * curveRatio, this.horizontalAngle);
            double sineInsetHorizontal = sineInset(this.radius, this.horizontalAngle);
            double cosineInsetHorizontal = cosineInsetAlt(this.radius, this.horizontalAngle);
            double tanHalfInsetHorizontal = tanHalfInsetAlt(this.radius, this.horizontalAngle);
            double handleLengthHorizontal = handleLengthAlt(this.radius, this.horizontalAngle);
            double controlOffsetHorizontal = multiplyAlt(tensionA, handleLengthHorizontal);

            double tensionB = solveTension(this.extentY * curveRatio, this.verticalAngle);
            double cosineInsetVertical = cosineInset(this.radius, this.verticalAngle);
            double sineInsetVertical = sineInsetAlt(this.radius, this.verticalAngle);
            double tanHalfInsetVertical = tanHalfInset(this.radius, this.verticalAngle);
            double handleLengthVertical = handleLength(this.radius, this.verticalAngle);
            double controlOffsetVertical = multiply(tensionB, handleLengthVertical);

            // With left = top = 0, no insets and r = 10, the arc box is (0, 0, 20, 20) and the
            // curve points are (4.12, 1.91), (6.75, 0), (9.45, 0) and (11.69, 0).
            if (cornerIndex == 0) { // Top-left
                float arcRight = left + leftInset;
                float arcBottom = top + topInset;
                this.arcBounds = new RectF(arcRight, arcBottom,
                        arcRight + this.radius * 2.0f, arcBottom + this.radius * 2.0f);

                // Lies on the circle at 234°, where the arc drawn from 216° with an 18° sweep
                // ends.
                this.curvePoints[0] = new PointF(
                        (float) (left + leftInset + sineInsetHorizontal),
                        (float) (top + topInset + cosineInsetHorizontal));
                this.curvePoints[1] = new PointF(
                        (float) (left + leftInset + tanHalfInsetHorizontal),
                        top + topInset);
                this.curvePoints[2] = new PointF(
                        (float) (tanHalfInsetHorizontal + handleLengthHorizontal + (left + leftInset)),
                        top + topInset);
                // This end point lies on the top edge beyond x = left + r, so the curve joins the
                // straight edge later than a plain circle would.
                this.curvePoints[3] = new PointF(
                        (float) (tanHalfInsetHorizontal
                                + handleLengthHorizontal
                                + controlOffsetHorizontal
                                + (left + leftInset)),
                        top + topInset);

                float edgeX = left + leftInset;
                // These points are stored upward for the left edge: [0] at y ≈ 11.69 is the line
                // target, and [3] at (1.91, 4.12) is the arc's 216° start point.
                this.tangentPoints[0] = new PointF(edgeX,
                        (float) (tanHalfInsetVertical + handleLengthVertical
                                + controlOffsetVertical + (top + topInset)));
                this.tangentPoints[1] = new PointF(edgeX,
                        (float) (tanHalfInsetVertical + handleLengthVertical + (top + topInset)));
                this.tangentPoints[2] = new PointF(edgeX,
                        (float) (top + topInset + tanHalfInsetVertical));
                this.tangentPoints[3] = new PointF(
                        (float) (left + leftInset + cosineInsetVertical),
                        (float) (top + topInset + sineInsetVertical));

            } else if (cornerIndex == 1) { // Top-right
                // Top-right mirrors the top-left in x. With right = 100 the curve points run from
                // (88.31, 0) to (95.88, 1.91), which is the 306° start of this corner's arc.
                float edgeY = top + topInset;
                // Subtracting leftInset here keeps the right side as far inside as the left.
                float arcLeft = right - this.radius * 2.0f - leftInset;
                this.arcBounds = new RectF(arcLeft, edgeY,
                        right - leftInset, edgeY + this.radius * 2.0f);

                float edgeX = right - leftInset;
                this.curvePoints[0] = new PointF(
                        (float) (right - tanHalfInsetHorizontal
                                - handleLengthHorizontal - controlOffsetHorizontal - leftInset),
                        edgeY);
                this.curvePoints[1] = new PointF(
                        (float) (right - tanHalfInsetHorizontal
                                - handleLengthHorizontal - leftInset),
                        edgeY);
                this.curvePoints[2] = new PointF(
                        (float) (right - tanHalfInsetHorizontal - leftInset), edgeY);
                this.curvePoints[3] = new PointF(
                        (float) (right - sineInsetHorizontal - leftInset),
                        (float) (top + topInset + cosineInsetHorizontal));

                // [0] is the arc's 324° end point (98.09, 4.12), and [1] to [3] run down the right
                // edge to y ≈ 11.69.
                this.tangentPoints[0] = new PointF(
                        (float) (right - cosineInsetVertical - leftInset),
                        (float) (top + topInset + sineInsetVertical));
                this.tangentPoints[1] = new PointF(edgeX,
                        (float) (top + topInset + tanHalfInsetVertical));
                this.tangentPoints[2] = new PointF(edgeX,
                        (float) (tanHalfInsetVertical + handleLengthVertical + (top + topInset)));
                this.tangentPoints[3] = new PointF(edgeX,
                        (float) (tanHalfInsetVertical
                                + handleLengthVertical + controlOffsetVertical + (top + topInset)));

            } else if (cornerIndex == 2) { // Bottom-right
                // Bottom-right mirrors the top-right in y: topInset is subtracted from bottom, and
                // the arc runs from 36° to 54°.
                float arcLeft = right - this.radius * 2.0f - leftInset;
                float arcTop = bottom - this.radius * 2.0f - topInset;
                float arcRight = right - leftInset;
                float arcBottom = bottom - topInset;
                this.arcBounds = new RectF(arcLeft, arcTop, arcRight, arcBottom);

                // The arc's 54° end point; [1] to [3] then head left along the bottom edge.
                this.curvePoints[0] = new PointF(
                        (float) (right - sineInsetHorizontal - leftInset),
                        (float) (bottom - cosineInsetHorizontal - topInset));
                this.curvePoints[1] = new PointF(
                        (float) (right - tanHalfInsetHorizontal - leftInset), arcBottom);
                this.curvePoints[2] = new PointF(
                        (float) (right - tanHalfInsetHorizontal
                                - handleLengthHorizontal - leftInset), arcBottom);
                this.curvePoints[3] = new PointF(
                        (float) (right - tanHalfInsetHorizontal
                                - handleLengthHorizontal - controlOffsetHorizontal - leftInset),
                        arcBottom);

                float edgeX = right - leftInset;
                // [0] is the line target on the right edge at bottom − 11.69, and [3] is the 36°
                // arc start at (right − 1.91, bottom − 4.12) for r = 10.
                this.tangentPoints[0] = new PointF(edgeX,
                        (float) (bottom - tanHalfInsetVertical - handleLengthVertical
                                - controlOffsetVertical - topInset));
                this.tangentPoints[1] = new PointF(edgeX,
                        (float) (bottom - tanHalfInsetVertical - handleLengthVertical - topInset));
                this.tangentPoints[2] = new PointF(edgeX,
                        (float) (bottom - tanHalfInsetVertical - topInset));
                this.tangentPoints[3] = new PointF(
                        (float) (right - cosineInsetVertical - leftInset),
                        (float) (bottom - sineInsetVertical - topInset));

            } else if (cornerIndex == 3) { // Bottom-left
                // Bottom-left mirrors the bottom-right in x; its arc runs from 126° to 144°.
                float arcRight = left + leftInset;
                float arcTop = bottom - this.radius * 2.0f - topInset;
                this.arcBounds = new RectF(arcRight, arcTop,
                        arcRight + this.radius * 2.0f, bottom - topInset);

                float edgeY = bottom - topInset;
                // [0] is the line target on the bottom edge and [3] is the 126° arc start, so this
                // run is stored right to left.
                this.curvePoints[0] = new PointF(
                        (float) (tanHalfInsetHorizontal
                                + handleLengthHorizontal + controlOffsetHorizontal + (left + leftInset)), edgeY);
                this.curvePoints[1] = new PointF(
                        (float) (tanHalfInsetHorizontal + handleLengthHorizontal + (left + leftInset)),
                        edgeY);
                this.curvePoints[2] = new PointF(
                        (float) (left + leftInset + tanHalfInsetHorizontal), edgeY);
                this.curvePoints[3] = new PointF(
                        (float) (left + leftInset + sineInsetHorizontal),
                        (float) (bottom - cosineInsetHorizontal - topInset));

                float edgeX = left + leftInset;
                // [0] is the 144° arc end, and [3] is the upward end on the left edge at bottom −
                // 11.69.
                this.tangentPoints[0] = new PointF(
                        (float) (left + leftInset + cosineInsetVertical),
                        (float) (bottom - sineInsetVertical - topInset));
                this.tangentPoints[1] = new PointF(edgeX,
                        (float) (bottom - tanHalfInsetVertical - topInset));
                this.tangentPoints[2] = new PointF(edgeX,
                        (float) (bottom - tanHalfInsetVertical - handleLengthVertical - topInset));
                this.tangentPoints[3] = new PointF(edgeX,
                        (float) (bottom - tanHalfInsetVertical - handleLengthVertical
                                - controlOffsetVertical - topInset));
            }

        }
    }

    /** 判断是否缺少任一角的重建数据 */
    private boolean isMissingCorner(@NonNull SmoothData sd) {
        // One null corner is enough for toSmoothPath to skip the smooth outline.
        return sd.topLeft == null
                || sd.topRight == null
                || sd.bottomRight == null
                || sd.bottomLeft == null;
    }

    /**
     * 基于单个 `radius`（统一四角半径）构建平滑形状数据，并委托给多半径版本实现。
     *
     * @param radius 四个角统一的圆角半径（像素）
     * @param leftInset 左侧内缩
     * @param topInset 顶部内缩
     * @return 构建完成的 `SmoothData`（可用于后续 `toSmoothPath`）
     */
    @Nullable
    public SmoothData buildSmoothData(RectF sourceRect, float radius,
            float leftInset, float topInset) {
        // 统一半径：转换为 8 个值的数组（即四角一致）
        float[] cornerValues = new float[] {
                radius, radius, radius, radius,
                radius, radius, radius, radius
        };
        // Eight equal values give every corner the same radius on its horizontal and vertical
        // side.
        return buildSmoothDataFromRadii(sourceRect, cornerValues, leftInset, topInset);
    }

    /**
     * 基于 8 个独立 `radii`（上左、上右、下右、下左 的水平/垂直半径）构建平滑形状数据。
     * <p>
     * 相邻角半径之和超过边长时按比例压缩。
     *
     * @param radii 长度为 8 的数组; 副本化并按需截断/忽略 NaN；为 null 时返回 null
     * @param leftInset 左侧内缩（像素）
     * @param topInset 顶部内缩（像素）
     * @return 构建完成的 `SmoothData`，可直接用于 `toSmoothPath`
     */
    @Nullable
    public SmoothData buildSmoothDataFromRadii(RectF sourceRect, float[] radii,
            float leftInset, float topInset) {
        // A null array yields null, which toSmoothPath turns into an empty path.
        if (radii == null) {
            return null;
        }

        // Both ratios are read once here and passed into SmoothData and into every computeCorner
        // call.
        float curveRatio = getCurveRatio();
        float arcRatio = getArcRatio();
        float availableWidth = sourceRect.width(); // 矩形可用宽度
        float availableHeight = sourceRect.height(); // 矩形可用高度

        // The arguments land as width, height, smoothness = arcRatio and cornerRatio = curveRatio.
        SmoothData smoothData = new SmoothData(availableWidth, availableHeight, arcRatio, curveRatio);

        // 拷贝半径数据以避免修改原始输入，按需截断或忽略 NaN
        float[] radiiCopy = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
        // Shorter arrays leave the rest at 0 and longer ones are cut at 8; NaN entries also stay
        // 0.
        for (int index = 0; index < Math.min(radiiCopy.length, radii.length); index++) {
            if (!Float.isNaN(radii[index])) {
                radiiCopy[index] = radii[index];
            }
        }

        // 分别取出上左、上右、下右、下左角的水平与垂直半径
        float topLeftHorizontal = radiiCopy[0];
        float topLeftVertical = radiiCopy[1];
        float topRightHorizontal = radiiCopy[2];
        float topRightVertical = radiiCopy[3];
        float bottomRightHorizontal = radiiCopy[4];
        float bottomRightVertical = radiiCopy[5];
        float bottomLeftHorizontal = radiiCopy[6];
        float bottomLeftVertical = radiiCopy[7];

        // 若相邻两角半径之和超出对应边长，则按比例压缩到不超过边长
        if (topLeftHorizontal + topRightHorizontal > availableWidth) {
            // Both sides of a pair are scaled from the copied values by one shared factor. Width
            // 100 with radii 80 and 60 gives 80·100/140 ≈ 57.14 and 60·100/140 ≈ 42.86.
            topLeftHorizontal =
                    radiiCopy[0]
                            * availableWidth
                            / (radiiCopy[0] + radiiCopy[2]);
            topRightHorizontal =
                    radiiCopy[2]
                            * availableWidth
                            / (radiiCopy[0] + radiiCopy[2]);
        }
        // Each of the eight values belongs to exactly one pair, so it is scaled at most once.
        if (topRightVertical + bottomRightVertical > availableHeight) {
            topRightVertical =
                    radiiCopy[3]
                            * availableHeight
                            / (radiiCopy[3] + radiiCopy[5]);
            bottomRightVertical =
                    radiiCopy[5]
                            * availableHeight
                            / (radiiCopy[3] + radiiCopy[5]);
        }
        if (bottomRightHorizontal + bottomLeftHorizontal > availableWidth) {
            bottomRightHorizontal =
                    radiiCopy[4]
                            * availableWidth
                            / (radiiCopy[4] + radiiCopy[6]);
            bottomLeftHorizontal =
                    availableWidth
                            * radiiCopy[6]
                            / (radiiCopy[4] + radiiCopy[6]);
        }
        if (bottomLeftVertical + topLeftVertical > availableHeight) {
            bottomLeftVertical =
                    radiiCopy[7]
                            * availableHeight
                            / (radiiCopy[7] + radiiCopy[1]);
            topLeftVertical =
                    availableHeight
                            * radiiCopy[1]
                            / (radiiCopy[7] + radiiCopy[1]);
        }

        // All four slots are null after construction, so this call creates each one. Each corner
        // then uses the smaller of its horizontal and vertical radius as a single circular radius,
        // and receives arcRatio as its smoothness.
        ensureCorners(smoothData);
        // 依照修正后的半径逐角计算控制点与绘制参数
        smoothData.topLeft.computeCorner(Math.min(topLeftHorizontal, topLeftVertical),
                sourceRect, leftInset, topInset, arcRatio, curveRatio, 0);
        smoothData.topRight.computeCorner(
                Math.min(topRightHorizontal, topRightVertical), sourceRect,
                leftInset, topInset, arcRatio, curveRatio, 1);
        smoothData.bottomRight.computeCorner(
                Math.min(bottomRightHorizontal, bottomRightVertical), sourceRect,
                leftInset, topInset, arcRatio, curveRatio, 2);
        smoothData.bottomLeft.computeCorner(
                Math.min(bottomLeftHorizontal, bottomLeftVertical), sourceRect,
                leftInset, topInset, arcRatio, curveRatio, 3);
        return smoothData;
    }

    /** 为缺失的角创建容器 */
    private void ensureCorners(@NonNull SmoothData sd) {
        // Only null slots are filled; existing CornerData objects are kept and later overwritten
        // by computeCorner.
        if (sd.topLeft == null) sd.topLeft = new CornerData();
        if (sd.topRight == null) sd.topRight = new CornerData();
        if (sd.bottomRight == null) sd.bottomRight = new CornerData();
        if (sd.bottomLeft == null) sd.bottomLeft = new CornerData();
    }

    /**
     * 根据 `smoothData` 产出一条沿平滑轮廓的 `Path`。
     * - 每个圆角先绘制弧段（扫过角不为 0 时），并以三次贝塞尔曲线与相邻边相连
     * - 相邻角之间按需要插入直线段（由边长与相邻角半径决定）
     * - `extentX/Y=0` 时跳过对应的贝塞尔曲线
     *
     * @param src 可选复用的 `Path`；为 `null` 时新建
     * @param smoothData 由 [SmoothPathProvider2.buildSmoothData] 计算的平滑数据
     * @return 生成的平滑轮廓 `Path`
     */
    public Path toSmoothPath(Path src, @Nullable SmoothData smoothData) {

        // Reuses the caller's Path when one is given; either way it is reset first, so earlier
        // contours are dropped.
        Path path = (src == null) ? new Path() : src;

        // 清空目标路径
        path.reset();

        // 当数据不存在时，直接返回空路径（由调用侧决定是否回退）
        if (smoothData == null) {
            return path;
        }

        // 数据不完整时退化为直角矩形
        if (isMissingCorner(smoothData)) {
            // The fallback rectangle starts at (0, 0) with the stored width and height, so it
            // ignores the source rect's position and the insets.
            path.addRect(
                    new RectF(0, 0, smoothData.width, smoothData.height), Path.Direction.CCW);
            return path;
        }

        // The top-left arc starts at verticalAngle + 180°, which is 216° with the defaults, and
        // sweeps 18° to 234°. It begins the contour, and its end equals curvePoints[0].
        if (smoothData.topLeft.sweepAngle != 0) {
            float startAngle = (float) toDegrees(smoothData.topLeft.verticalAngle + Math.PI);
            float sweepAngle = smoothData.topLeft.sweepAngle;
            path.arcTo(smoothData.topLeft.arcBounds, startAngle, sweepAngle);
        } else {
            // With no arc, the contour starts at the point where the arc would have ended.
            path.moveTo(smoothData.topLeft.curvePoints[0].x, smoothData.topLeft.curvePoints[0].y);
        }
        // An extent of 0 puts all four curve points on the tangent point, so skipping the cubic
        // loses nothing.
        if (smoothData.topLeft.extentX != 0) {
            path.cubicTo(
                    smoothData.topLeft.curvePoints[1].x, smoothData.topLeft.curvePoints[1].y,
                    smoothData.topLeft.curvePoints[2].x, smoothData.topLeft.curvePoints[2].y,
                    smoothData.topLeft.curvePoints[3].x, smoothData.topLeft.curvePoints[3].y);
        }

        // 顶边
        if (!fitsLimitAlt(
                smoothData.width,
                smoothData.topLeft.radius,
                smoothData.topRight.radius,
                smoothData.smoothness,
                smoothData.cornerRatio)) {
            // A straight top edge is added only when the width exceeds what both corners claim.
            // Width 100 with radii 10 and 10 exceeds 27.36, so a line runs from x ≈ 11.69 to
            // 88.31. When the corners fit, the next cubic starts from the end of the top-left
            // curve instead.
            path.lineTo(smoothData.topRight.curvePoints[0].x, smoothData.topRight.curvePoints[0].y);
        }
        if (smoothData.topRight.extentX != 0) {
            path.cubicTo(
                    smoothData.topRight.curvePoints[1].x, smoothData.topRight.curvePoints[1].y,
                    smoothData.topRight.curvePoints[2].x, smoothData.topRight.curvePoints[2].y,
                    smoothData.topRight.curvePoints[3].x, smoothData.topRight.curvePoints[3].y);
        }

        if (smoothData.topRight.sweepAngle != 0) {
            // Starts at horizontalAngle + 270°, which is 306° with the defaults and equals this
            // corner's curvePoints[3].
            float startAngle = (float) toDegrees(smoothData.topRight.horizontalAngle + 3 * Math.PI / 2);
            float sweepAngle = smoothData.topRight.sweepAngle;
            path.arcTo(smoothData.topRight.arcBounds, startAngle, sweepAngle);
        }
        // Draws from the arc's end, which is where tangentPoints[0] lies, down to the right edge.
        if (smoothData.topRight.extentY != 0) {
            path.cubicTo(
                    smoothData.topRight.tangentPoints[1].x, smoothData.topRight.tangentPoints[1].y,
                    smoothData.topRight.tangentPoints[2].x, smoothData.topRight.tangentPoints[2].y,
                    smoothData.topRight.tangentPoints[3].x, smoothData.topRight.tangentPoints[3].y);
        }

        // 右边
        if (!fitsLimit(
                smoothData.height,
                smoothData.topRight.radius,
                smoothData.bottomRight.radius,
                smoothData.smoothness,
                smoothData.cornerRatio)) {
            // Same fit test on the height, using the top-right and bottom-right radii.
            path.lineTo(smoothData.bottomRight.tangentPoints[0].x, smoothData.bottomRight.tangentPoints[0].y);
        }
        if (smoothData.bottomRight.extentY != 0) {
            path.cubicTo(
                    smoothData.bottomRight.tangentPoints[1].x, smoothData.bottomRight.tangentPoints[1].y,
                    smoothData.bottomRight.tangentPoints[2].x, smoothData.bottomRight.tangentPoints[2].y,
                    smoothData.bottomRight.tangentPoints[3].x, smoothData.bottomRight.tangentPoints[3].y);
        }

        if (smoothData.bottomRight.sweepAngle != 0) {
            // Starts at verticalAngle, which is 36° with the defaults, at the bottom-right
            // tangentPoints[3].
            float startAngle = (float) toDegrees(smoothData.bottomRight.verticalAngle);
            float sweepAngle = smoothData.bottomRight.sweepAngle;
            path.arcTo(smoothData.bottomRight.arcBounds, startAngle, sweepAngle);
        }
        if (smoothData.bottomRight.extentX != 0) {
            path.cubicTo(
                    smoothData.bottomRight.curvePoints[1].x, smoothData.bottomRight.curvePoints[1].y,
                    smoothData.bottomRight.curvePoints[2].x, smoothData.bottomRight.curvePoints[2].y,
                    smoothData.bottomRight.curvePoints[3].x, smoothData.bottomRight.curvePoints[3].y);
        }

        // 底边
        if (!fitsLimitAlt(
                smoothData.width,
                smoothData.bottomRight.radius,
                smoothData.bottomLeft.radius,
                smoothData.smoothness,
                smoothData.cornerRatio)) {
            // The bottom edge follows the same rule as the top, using the bottom-right and
            // bottom-left radii.
            path.lineTo(smoothData.bottomLeft.curvePoints[0].x, smoothData.bottomLeft.curvePoints[0].y);
        }
        if (smoothData.bottomLeft.extentX != 0) {
            path.cubicTo(
                    smoothData.bottomLeft.curvePoints[1].x, smoothData.bottomLeft.curvePoints[1].y,
                    smoothData.bottomLeft.curvePoints[2].x, smoothData.bottomLeft.curvePoints[2].y,
                    smoothData.bottomLeft.curvePoints[3].x, smoothData.bottomLeft.curvePoints[3].y);
        }

        if (smoothData.bottomLeft.sweepAngle != 0) {
            // Starts at horizontalAngle + 90°, which is 126° with the defaults, at the bottom-left
            // curvePoints[3].
            float startAngle = (float) toDegrees(smoothData.bottomLeft.horizontalAngle + Math.PI / 2);
            float sweepAngle = smoothData.bottomLeft.sweepAngle;
            path.arcTo(smoothData.bottomLeft.arcBounds, startAngle, sweepAngle);
        }

        // Runs up from the 144° arc end onto the left edge.
        if (smoothData.bottomLeft.extentY != 0) {
            path.cubicTo(
                    smoothData.bottomLeft.tangentPoints[1].x, smoothData.bottomLeft.tangentPoints[1].y,
                    smoothData.bottomLeft.tangentPoints[2].x, smoothData.bottomLeft.tangentPoints[2].y,
                    smoothData.bottomLeft.tangentPoints[3].x, smoothData.bottomLeft.tangentPoints[3].y);
        }
        // 左边
        if (!fitsLimit(
                smoothData.height,
                smoothData.bottomLeft.radius,
                smoothData.topLeft.radius,
                smoothData.smoothness,
                smoothData.cornerRatio)) {
            // The line target is the top-left tangentPoints[0]; the cubic after it ends on the
            // 216° point where the contour began.
            path.lineTo(smoothData.topLeft.tangentPoints[0].x, smoothData.topLeft.tangentPoints[0].y);
        }
        if (smoothData.topLeft.extentY != 0) {
            path.cubicTo(
                    smoothData.topLeft.tangentPoints[1].x, smoothData.topLeft.tangentPoints[1].y,
                    smoothData.topLeft.tangentPoints[2].x, smoothData.topLeft.tangentPoints[2].y,
                    smoothData.topLeft.tangentPoints[3].x, smoothData.topLeft.tangentPoints[3].y);
        }

        // In the default case the left-edge cubic already ends on the top-left arc's start, so
        // close() only seals the contour.
        path.close();
        return path;
    }

}
