package miuix.appcompat.app.floatingactivity;

/**
 * Stand-in for miuix's OnFloatingActivityCallback (outside SDK, not served by any registry).
 */
public interface OnFloatingActivityCallback {
    /**
     * True keeps the floating window open for a dismiss of the given state.
     */
    boolean interceptDismiss(int state);
}
