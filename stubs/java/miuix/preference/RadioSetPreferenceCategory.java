package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

/**
 * Stand-in for miuix's RadioSetPreferenceCategory (outside SDK, not served by any registry): a
 * radio button with the rows that belong to it.
 */
public class RadioSetPreferenceCategory extends PreferenceCategory {

    public RadioSetPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checked when its radio button is.
     */
    public boolean isChecked() {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference preference = getPreference(i);
            if (preference instanceof RadioButtonPreference) {
                return ((RadioButtonPreference) preference).isChecked();
            }
        }
        return false;
    }
}
