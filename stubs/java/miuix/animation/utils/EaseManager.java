package miuix.animation.utils;

/**
 * Stand-in for miuix's EaseManager (outside SDK, not served by any registry): ease curves by
 * style number and factors.
 */
public class EaseManager {

    public static EaseStyle getStyle(int style, float... factors) {
        return new EaseStyle(style, factors);
    }

    public static class EaseStyle {
        public final int style;
        public final float[] factors;

        public EaseStyle(int style, float[] factors) {
            this.style = style;
            this.factors = factors;
        }
    }
}
