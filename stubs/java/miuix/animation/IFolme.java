package miuix.animation;

/**
 * Stand-in for miuix's IFolme (outside SDK, not served by any registry): the animations of one
 * view.
 */
public interface IFolme {
    /**
     * The same touch style every time for one view.
     */
    ITouchStyle touch();

    IHoverStyle hover();

    IStateStyle state();
}
