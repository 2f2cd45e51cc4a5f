package miuix.appcompat.app.floatingactivity;

import android.view.View;

import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;

/**
 * Stand-in for miuix's FloatingSwitcherAnimHelper (outside SDK, not served by any registry): the
 * animations of floating windows as one opens over another, done as fades.
 */
public class FloatingSwitcherAnimHelper {
    private static final long DURATION_MS = 200;

    /**
     * The config of a floating-window animation; type is the kind of animation and listener, when
     * not null, hears of its end.
     */
    public static AnimConfig getAnimConfig(int type, TransitionListener listener) {
        AnimConfig config = new AnimConfig();
        if (listener != null) {
            config.addListeners(listener);
        }
        return config;
    }

    /**
     * Another floating window opened over this one.
     */
    public static void executeOpenExitAnimation(View view) {
        view.animate().alpha(0f).setDuration(DURATION_MS).start();
    }

    /**
     * This floating window opens.
     */
    public static void executeOpenEnterAnimation(View view) {
        view.animate().alpha(1f).setDuration(DURATION_MS).start();
    }

    /**
     * The floating window over this one closed.
     */
    public static void executeCloseEnterAnimation(View view) {
        view.animate().alpha(1f).setDuration(DURATION_MS).start();
    }
}
