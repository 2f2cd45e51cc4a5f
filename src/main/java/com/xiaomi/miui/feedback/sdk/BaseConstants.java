/*
 * Records the application context and whether two packages are installed as system apps, computed
 * once when init is called. Until init runs, appContext is null and both flags are false.
 * isSystemAppExist reads each package's info and checks FLAG_SYSTEM, and a package that cannot be
 * found yields false.
 */
package com.xiaomi.miui.feedback.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xiaomi.miui.feedback.sdk.util.Log;

public class BaseConstants {
    private static final String TAG = "BaseConstants";
    private static final String PACKAGE_BUG_REPORT = "com.miui.bugreport";
    private static final String PACKAGE_CLOUD_SERVICE = "com.miui.cloudservice";

    public static Context appContext;

    // The exist state of system applications.
    public static boolean cloudServiceInstalled;
    public static boolean bugReportInstalled;

    public static void init(Application Application) {
        appContext = Application.getApplicationContext();
        cloudServiceInstalled = isSystemAppExist(Application, PACKAGE_CLOUD_SERVICE);
        bugReportInstalled = isSystemAppExist(Application, PACKAGE_BUG_REPORT);
    }

    private static boolean isSystemAppExist(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int flags = packageManager.getPackageInfo(packageName, 0).applicationInfo.flags;
            // A package installed only as a user app gives false here, the same as a missing one.
            boolean existence = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            Log.debug(TAG, packageName + " existence = " + existence);
            return existence;
        } catch (PackageManager.NameNotFoundException e) {
            Log.warning( TAG, "Failed to get system app info. isSystemAppExist=false", e);
            return false;
        }
    }

}
