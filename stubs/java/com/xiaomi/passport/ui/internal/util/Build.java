// Stand-in for the passport SDK's Build (outside SDK, not served by any registry): device facts
// from the system properties.
package com.xiaomi.passport.ui.internal.util;

public class Build {
    /**
     * True when ro.build.characteristics names a tablet.
     */
    public static final boolean IS_TABLET = readCharacteristics().contains("tablet");

    private static String readCharacteristics() {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.build.characteristics");
            return value == null ? "" : (String) value;
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
