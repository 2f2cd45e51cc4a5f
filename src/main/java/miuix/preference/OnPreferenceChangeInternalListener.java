/*
 * Receives preference value changes, returning a boolean, and update notices.
 */
package miuix.preference;

import androidx.preference.Preference;

interface OnPreferenceChangeInternalListener {
    boolean onPreferenceValueChanged(Preference preference, Object value);

    void onPreferenceUpdated(Preference preference);
}
