package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for miuix's DropDownPreference (outside SDK, not served by any registry): the androidx
 * DropDownPreference.
 */
public class DropDownPreference extends androidx.preference.DropDownPreference {

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
