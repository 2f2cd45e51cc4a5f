package miuix.appcompat.app.floatingactivity;

import android.content.Intent;

/**
 * Stand-in for miuix's SplitUtils (outside SDK, not served by any registry).
 */
public class SplitUtils {

    /**
     * Whether the activity was started into the other half of a split screen.
     */
    public static boolean isLaunchedAdjacent(Intent intent) {
        return intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) != 0;
    }
}
