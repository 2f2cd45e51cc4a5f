package miuix.appcompat.widget.dialoganim;

import android.view.View;

/**
 * Stand-in for miuix's DimAnimator (outside SDK, not served by any registry): the dim behind a
 * dialog or floating window.
 */
public class DimAnimator {
    private static final long DURATION_MS = 200;

    /**
     * Fades the dim in from clear to the alpha it has now.
     */
    public static void show(View dimView) {
        float alpha = dimView.getAlpha();
        dimView.setAlpha(0f);
        dimView.animate().alpha(alpha).setDuration(DURATION_MS).start();
    }
}
