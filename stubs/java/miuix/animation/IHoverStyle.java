package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

/**
 * Stand-in for miuix's IHoverStyle (outside SDK, not served by any registry): how a view reacts
 * to a hovering pointer.
 */
public interface IHoverStyle {
    IHoverStyle setEffect(HoverEffect effect);

    void handleHoverOf(View view, AnimConfig... configs);

    enum HoverEffect {
        NORMAL
    }
}
