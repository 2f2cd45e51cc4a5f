package miuix.animation;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import miuix.animation.base.AnimConfig;

/**
 * Stand-in for miuix's Folme (outside SDK, not served by any registry): per-view touch scaling
 * done with View property animations.
 */
public class Folme {
    private static final long TOUCH_DURATION_MS = 150;
    private static final Map<View, IFolme> FOLMES = new WeakHashMap<>();

    /**
     * One IFolme per view, kept while the view lives.
     */
    public static IFolme useAt(View view) {
        synchronized (FOLMES) {
            IFolme folme = FOLMES.get(view);
            if (folme == null) {
                TouchStyle touchStyle = new TouchStyle();
                folme = () -> touchStyle;
                FOLMES.put(view, folme);
            }
            return folme;
        }
    }

    private static class TouchStyle implements ITouchStyle {
        private float scale = 1f;

        @Override
        public ITouchStyle setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Replaces the view's touch listener; the touch is not consumed, so clicks still work.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void handleTouchOf(View view, AnimConfig... configs) {
            view.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(scale).scaleY(scale).setDuration(TOUCH_DURATION_MS).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(TOUCH_DURATION_MS).start();
                        break;
                    default:
                        break;
                }
                return false;
            });
        }
    }
}
