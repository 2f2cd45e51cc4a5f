package miuix.appcompat.app.floatingactivity.helper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for miuix's BaseFloatingActivityHelper (outside SDK, not served by any registry): what
 * an activity asks of the helper that shows it as a floating window.
 */
public abstract class BaseFloatingActivityHelper {

    /**
     * Finishes the activity, after the floating close animation where there is one.
     */
    public abstract boolean finishFloatingActivity();

    public abstract void hideOverlay();

    public abstract void hideDim();

    /**
     * Closes the window as a user dismissal (state 4).
     */
    public abstract boolean dismissFloatingWindow();

    public abstract void showOverlay();

    public abstract void executeOpenExitAnimation();

    public abstract void executeCloseEnterAnimation();

    public abstract void executeOpenEnterAnimation();

    public abstract void setFloatingWindowMode(boolean floating);

    /**
     * Finds the floating-window views in the activity's decor content and hooks up their touch
     * handling.
     */
    public abstract void initFloatingViews(View contentView, boolean floating);

    /**
     * Puts the activity's content into a floating-window frame and returns the frame.
     */
    public abstract ViewGroup wrapContentView(View contentView, boolean isActivityWrap);

    public abstract View getFloatingOverlay();

    public abstract ViewGroup.LayoutParams getFloatingLayoutParams();
}
