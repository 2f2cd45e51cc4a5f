// Stand-in for the vendor framework's device feature table, miui.util.FeatureParser (outside SDK,
// not served by any registry). It hands on to that class where the device has it; elsewhere no
// feature is known.
package com.xiaomi.utils;

public class FeatureParser {

    /**
     * The device's value of the feature name (e.g. "vendor"), or null when unknown.
     */
    public static String getString(String name) {
        try {
            return (String) Class.forName("miui.util.FeatureParser")
                    .getMethod("getString", String.class).invoke(null, name);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
