// Stand-in for the phone's framework class android.provider.MiuiSettings (the vendor framework,
// absent on this phone): only its Privacy flag, which the app reaches by reflection through
// com.miui.bugreport.reflect.android.provider.MiuiSettings. The flag is kept per package in the
// phone's secure settings.
package android.provider;

import android.content.Context;

public class MiuiSettings {
    public static class Privacy {
        private static final String KEY_PREFIX = "privacy_enabled_";

        /**
         * Whether the user has authorized the package's privacy terms.
         */
        public static boolean isEnabled(Context context, String packageName) {
            return Settings.Secure.getInt(context.getContentResolver(), KEY_PREFIX + packageName, 0) == 1;
        }

        public static void setEnabled(Context context, String packageName, boolean enabled) {
            Settings.Secure.putInt(context.getContentResolver(), KEY_PREFIX + packageName, enabled ? 1 : 0);
        }
    }
}
