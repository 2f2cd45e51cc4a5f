package miuix.internal.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for miuix's ViewUtils (outside SDK, not served by any registry).
 */
public class ViewUtils {

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
