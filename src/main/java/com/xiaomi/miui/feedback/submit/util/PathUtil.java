/*
 * Defines fixed folder and file paths under external storage and under this app's cache. These
 * cover debug logs, vendor logs, bug-report drafts, images and the outbox. It also derives per-tag
 * dump folders. All fields are computed when the class loads, so BaseConstants.appContext must
 * already be set at that point.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.BaseConstants;

import java.io.File;

public class PathUtil {
    public static final String diagLogDir = Environment.getExternalStorageDirectory() + "/diag_logs";

    public static final String wlanLogDir = Environment.getExternalStorageDirectory() + "/wlan_logs";

    public static final String diagLogDirLegacy = Environment.getExternalStorageDirectory() + "/diag_logs";

    /**
     * The value ends with a slash, so names appended straight onto it, such as "BRCM" or
     * "common/", need no separator.
     */
    public static final String debugLogDir = Environment.getExternalStorageDirectory() + "/MIUI/debug_log/";

    public static final String tmpDir = debugLogDir + File.separator + "tmp";

    public static final String commonWlanLogDir = debugLogDir + "common/wlan_logs";

    public static final String bugReportCacheDir = Environment.getExternalStorageDirectory() + "/MIUI/BugReportCache";

    public static final String draftDir = bugReportCacheDir + File.separator + "draft";

    public static final String imageDir = bugReportCacheDir + File.separator + "image";

    public static final String outboxDir = bugReportCacheDir + File.separator + "outbox";

    public static final String summaryFile = draftDir + File.separator + "summary.txt";

    public static final String sysVersionFile = draftDir + File.separator + "sys_version.txt";

    public static final String brcmDir = debugLogDir + "BRCM";
    public static final String brcmTemDir = debugLogDir + "BRCM_TEM";
    public static final String commonDir = debugLogDir + "common/";

    /**
     * Reads the app context at class load; a null context there fails class initialization.
     */
    public static final String appDebugLogDir = BaseConstants.appContext.getCacheDir() + "/debug_log/";
    public static final String mobileLogDir = commonDir + "mobile_logs/";
    /** This app's own dump folder under the debug log folder, and its zipped form. */
    public static final String dumpDirPath = getDumpPath("com.miui.bugreport");
    /**
     * The archive path is the dump folder plus ".zip", so the zip sits beside the folder rather
     * than inside it.
     */
    public static final String dumpFilePath = dumpDirPath + ".zip";

    public static String getAeeExpPath() {
        int version = Build.VERSION.SDK_INT;
        // SDK 28 and below use the mtklog path; newer releases use the shorter path.
        return version <= 28 ? "/data/vendor/mtklog/aee_exp/" : "/data/vendor/aee_exp/";
    }

    /**
     * Creates the working folders. Draft, outbox and image sit under bugReportCacheDir, and tmp
     * sits under debugLogDir.
     */
    public static void ensureDirectories() {
        FileUtil.createDirectories(debugLogDir);
        FileUtil.createDirectories(draftDir);
        FileUtil.createDirectories(outboxDir);
        FileUtil.createDirectories(imageDir);
        FileUtil.createDirectories(tmpDir);
    }

    /**
     * Returns null for a null or empty tag; otherwise the result is debugLogDir, then the tag,
     * then "dump".
     */
    public static String getDumpPath(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return debugLogDir + File.separator + tag + File.separator + "dump";
    }

    public static String getExternalDumpPath(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return null;
        }
        File externalFilesDir = context.getExternalFilesDir(null);

        if (externalFilesDir == null) {
            return null;
        }

        // Replaces every "com.miui.bugreport" in this app's external files path with the given
        // package, so a path containing it points at that package's folder instead; a path without
        // it is left unchanged.
        String dir = externalFilesDir.getPath().replace("com.miui.bugreport", packageName);
        return dir + File.separator + "dump";
    }
}
