package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/**
 * Stand-in for miuix's RadioButtonPreferenceCategory (outside SDK, not served by any registry): a
 * category holding radio sets.
 */
public class RadioButtonPreferenceCategory extends PreferenceCategory {

    public RadioButtonPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
