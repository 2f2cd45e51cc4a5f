package miuix.appcompat.app.floatingactivity;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Stand-in for miuix's OnFloatingCallback (outside SDK, not served by any registry): what a
 * floating-window activity hears while its window is dragged and dismissed.
 */
public interface OnFloatingCallback {
    /**
     * The floating window starts to close; activity is null when it closes without the
     * floating animation.
     */
    void onFloatingStart(AppCompatActivity activity);

    /**
     * True keeps the window open for a dismiss of the given state (1 drag, 2 outside tap, 3
     * finish, 4 dismiss request).
     */
    boolean interceptDismiss(int state);

    void onDragStart();

    /**
     * 1 lets the window be dragged and dismissed with an animation; any other mode closes it at
     * once.
     */
    int getCallbackMode();

    void onDismissRequest();

    /**
     * The window sprang back to its resting place.
     */
    void onInit();
}
