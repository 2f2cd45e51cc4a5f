/*
 * Holds default curve and arc ratios, an unset data field, and a corner type with four-slot start
 * and end point arrays.
 */
package miuix.smooth;

import android.graphics.PointF;

public class SmoothPathProvider {

    private float curveRatio = 0.46f;
    private float arcRatio = 0.80f;
    private SmoothData smoothData = null;

    public static class SmoothData {
    }

    public static class CornerData {
        public PointF[] startPoints = new PointF[4];
        public PointF[] endPoints = new PointF[4];
    }

}
