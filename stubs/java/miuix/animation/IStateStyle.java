package miuix.animation;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

/**
 * Stand-in for miuix's IStateStyle (outside SDK, not served by any registry): moves a view's
 * properties to set values, at once or animated.
 */
public interface IStateStyle {
    /**
     * The View animations behind this stand-in have no flags, so the flags change nothing.
     */
    IStateStyle setFlags(long flags);

    IStateStyle setTo(ViewProperty property, float value);

    IStateStyle to(ViewProperty property, float value, AnimConfig... configs);

    IStateStyle to(AnimState state, AnimConfig... configs);

    /**
     * Sets the values of from at once, then animates to to.
     */
    IStateStyle fromTo(AnimState from, AnimState to, AnimConfig... configs);
}
