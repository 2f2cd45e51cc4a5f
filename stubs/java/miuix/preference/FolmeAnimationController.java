package miuix.preference;

/**
 * Stand-in for miuix's FolmeAnimationController (outside SDK, not served by any registry): a
 * preference that decides whether its row gets the press animation.
 */
public interface FolmeAnimationController {
    boolean isTouchAnimationEnabled();
}
