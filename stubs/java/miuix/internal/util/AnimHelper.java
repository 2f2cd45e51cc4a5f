package miuix.internal.util;

import android.view.View;

import miuix.animation.Folme;

/**
 * Stand-in for miuix's AnimHelper (outside SDK, not served by any registry).
 */
public class AnimHelper {

    /**
     * The view shrinks a little while pressed, through Folme's touch style.
     */
    public static void addPressAnim(View view) {
        Folme.useAt(view).touch().handleTouchOf(view);
    }
}
