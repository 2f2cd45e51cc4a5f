package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/**
 * Stand-in for miuix's RadioButtonPreference (outside SDK, not served by any registry): a
 * checkable row of a radio set, the androidx CheckBoxPreference.
 */
public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
