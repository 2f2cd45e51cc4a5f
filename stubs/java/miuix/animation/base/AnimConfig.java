package miuix.animation.base;

/**
 * Stand-in for miuix's AnimConfig (outside SDK, not served by any registry). No caller sets
 * anything on it, so it carries no settings: the touch animation uses its own fixed timing.
 */
public class AnimConfig {
}
