/*
 * Detects whether a separate service app is present and offers to move the user to it.
 * isMiServiceAvailable requires both BaseConstants.cloudServiceInstalled and the
 * "com.miui.miservice" package. In the dialog, cancel finishes the calling activity. Confirm
 * launches that package, disables this app's MainTabActivity component and then finishes.
 */
package com.miui.bugreport.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.util.List;

import miuix.appcompat.app.AlertDialog;

public class MiServiceHelper {
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        // Scans every installed package and compares names case-insensitively, returning false
        // when the list is null.
        final List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i=0; i<packages.size(); i++) {
                if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMiServiceAvailable(Context context) {
        return BaseConstants.cloudServiceInstalled
                && isPackageInstalled(context, "com.miui.miservice");
    }

    public static void showMiServiceDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button finishes the activity.
        builder.setCancelable(false);
        builder.setTitle(R.string.mi_service_dialog_title);
        builder.setMessage(R.string.mi_service_dialog_content);
        builder.setNegativeButton(R.string.mi_service_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.mi_service_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                launchApp(activity, "com.miui.miservice");
                // The disabled state persists after the activity finishes. DONT_KILL_APP keeps the
                // process alive so the following finish() still runs.
                disableMainTabActivity(activity);
                activity.finish();
            }
        });
        Dialog msgDialog = builder.create();
        // The window is given the system-alert type before show(), since the type must be set
        // before the window is added.
        msgDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        msgDialog.show();
    }

    public static void launchApp(Activity activity, String appPackageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appPackageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            // When no launch intent exists, the failure is only logged, and the confirm handler
            // still disables the component and finishes.
            Log.error("MiServiceHelper", "App is not install = " + appPackageName);
        }
    }

    public static void disableMainTabActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName("com.miui.bugreport", "com.miui.bugreport.ui.MainTabActivity");
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
