package miuix.view;

import android.app.Activity;

/**
 * Stand-in for miuix's CompatViewMethod (outside SDK, not served by any registry).
 */
public class CompatViewMethod {

    /**
     * A translucent window lets the activity below show through, as a floating window needs.
     */
    public static void setActivityTranslucent(Activity activity, boolean translucent) {
        activity.setTranslucent(translucent);
    }
}
