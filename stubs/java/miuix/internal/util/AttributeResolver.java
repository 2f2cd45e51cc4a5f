package miuix.internal.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Stand-in for miuix's AttributeResolver (outside SDK, not served by any registry): values of
 * theme attributes of a context.
 */
public class AttributeResolver {

    /**
     * 0 when the theme does not set the attribute.
     */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /**
     * 0 when the theme does not set the attribute.
     */
    public static int resolveDimensionPixelSize(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    /**
     * Null when the theme does not set the attribute.
     */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.resourceId == 0) {
            return null;
        }
        return context.getDrawable(value.resourceId);
    }
}
