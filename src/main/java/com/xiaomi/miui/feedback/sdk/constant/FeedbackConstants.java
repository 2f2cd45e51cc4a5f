/*
 * Builds two directory path constants from external storage once, when the class loads; both
 * nested interfaces are empty.
 */
package com.xiaomi.miui.feedback.sdk.constant;

import android.os.Environment;

public class FeedbackConstants {

    public static final String debugLogDir = Environment.getExternalStorageDirectory() + "/MIUI/debug_log/com.miui.bugreport";

    public static final String debugConfigDir = debugLogDir + "/debug_config";

    public interface IsoCode {
    }

    public interface STS {
    }

}
