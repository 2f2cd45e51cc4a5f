package miuix.preference;

/**
 * Stand-in for miuix's PreferenceFragment (outside SDK, not served by any registry): the androidx
 * PreferenceFragmentCompat (onCreatePreferences, setPreferencesFromResource and findPreference are
 * androidx's).
 */
public abstract class PreferenceFragment extends androidx.preference.PreferenceFragmentCompat {
}
