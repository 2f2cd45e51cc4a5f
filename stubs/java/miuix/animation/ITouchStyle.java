package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

/**
 * Stand-in for miuix's ITouchStyle (outside SDK, not served by any registry): the scale a view
 * shrinks to while it is pressed.
 */
public interface ITouchStyle {
    ITouchStyle setScale(float scale);

    /**
     * Starts scaling the view on touch; the configs carry no settings here.
     */
    void handleTouchOf(View view, AnimConfig... configs);
}
