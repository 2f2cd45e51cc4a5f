package miuix.view;

/**
 * Start is reported before the animator runs, progress while it runs with fraction in 0..1, and
 * end once it finishes.
 */
public interface ActionModeAnimationListener {
    /**
     * An action mode is about to show or hide.
     * Called before the relevant animator is started.
     *
     * @param show true if the action mode is about to show, otherwise false.
     */
    void onAnimationStart(boolean show);

    /**
     * Called as an action mode is showing or hiding.
     * @param show true if the action mode is about to show, otherwise false.
     * @param fraction Animation progress. [0.0-1.0]
     */
    void onAnimationProgress(boolean show, float fraction);

    /**
     * Called after an action mode has finished showing or hiding.
     *
     * @param shown true if the action mode has shown, false if hidden.
     */
    void onAnimationEnd(boolean shown);
}
