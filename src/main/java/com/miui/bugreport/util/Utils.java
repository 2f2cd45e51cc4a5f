/*
 * Static helpers on top of the feedback UI Utils. They build intents that open a file explorer,
 * the storage root, a content picker or the media picker; read package info; start feedback sync
 * through FeedbackSyncService; and read device state such as provisioning, screen size,
 * split-screen width and whether this is the main process. The file explorer helpers share
 * getFileExplorerPackage, so opening directories and picking content use the same package.
 */
package com.miui.bugreport.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.service.FeedbackSyncService;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.Globals;

import java.util.List;

public class Utils extends com.xiaomi.miui.feedback.ui.util.Utils {

    public static Intent buildOpenDirectoryIntent(Context context, String directory) {
        // Falls back to the documents UI storage root when the chosen file explorer has no launch
        // activity.
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(getFileExplorerPackage(context));
        if (launchIntentForPackage == null) {
            return buildStorageRootIntent();
        }
        // The setFlags call below replaces every flag the launch intent already had, leaving only
        // the new-task flag.
        launchIntentForPackage.setAction("miui.intent.action.OPEN");
        launchIntentForPackage.putExtra("current_directory", directory);
        // A new task is needed when the context is not an activity.
        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntentForPackage;
    }

    public static Intent buildGetContentIntent(Context context, String uriString) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setDataAndType(Uri.parse(uriString), "*/*");
        // Without the cloud service the intent names no component, so the system picks an activity
        // for GET_CONTENT.
        if (BaseConstants.cloudServiceInstalled) {
            intent.setComponent(new ComponentName(getFileExplorerPackage(context), "com.android.fileexplorer.activity.FileActivity"));
        }
        return intent;
    }

    /**
     * An unknown package throws NameNotFoundException instead of returning -1; -1 is returned only
     * when no package info comes back.
     */
    public static int getVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageInfoWithMetaData(context, packageName);
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return -1;
    }

    public static PackageInfo getPackageInfoWithMetaData(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Application metadata is filled in.
        return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
    }

    /**
     * Runs the submit-status repair only while Globals.isReady is false.
     */
    public static void startFeedbackSync() {
        if (!Globals.isReady) {
            FeedbackSyncService.startFixErrorSubmitStatus(BugreportApp.getApp().getApplicationContext());
        }
    }

    /**
     * The repair step runs even offline; the list and local status syncs start only when the
     * network is available.
     */
    public static void syncFeedback() {
        startFeedbackSync();
        if (NetworkUtil.isNetworkAvailable(BugreportApp.getApp().getApplicationContext())) {
            FeedbackSyncService.startSyncUserFeedbackList(BugreportApp.getApp().getApplicationContext());
            FeedbackSyncService.startSyncCurrentUserLocalFeedbackStatus(BugreportApp.getApp().getApplicationContext(), false);
        }
    }

    private static Intent buildStorageRootIntent() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(DocumentsContract.buildRootUri("com.android.externalstorage.documents", "primary"), "vnd.android.document/root");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The global explorer is used only in debug mode and only when it answers a PICK intent, so
     * outside debug mode the result is always com.android.fileexplorer.
     */
    public static String getFileExplorerPackage(Context context) {
        return (!com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode() || !hasGlobalFileExplorer(context)) ? "com.android.fileexplorer" : "com.mi.android.globalFileexplorer";
    }

    public static boolean hasGlobalFileExplorer(Context context) {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setPackage("com.mi.android.globalFileexplorer");
        return isIntentAvailable(context, intent);
    }

    /**
     * True when at least one activity resolves the intent, queried with no flags.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * True while one of the app's activities is started (BugreportApp tracks the current one).
     */
    public static boolean isAppInForeground(Context context) {
        return BugreportApp.getCurrentActivity() != null;
    }

    /**
     * Adds FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden, 0x01000000) so that a broadcast naming no
     * package still reaches receivers declared in the manifests of apps in the background.
     */
    public static void prepareIntent(Intent intent) {
        intent.addFlags(0x01000000);
    }

    /**
     * A screen at least 600dp wide on its shorter side (tablets and unfolded foldables).
     */
    public static boolean isLargeScreenDevice() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A foldable device, i.e. one with a hinge angle sensor.
     */
    public static boolean isFolding(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
    }

    /**
     * In split-screen, whether the activity has about half the screen width (rather than two
     * thirds).
     */
    public static boolean isHalfSplitMode(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        // Compares the window width, its dp width times density, with the full display width.
        // Example: a 1080 px display gives a 648 px limit; a 196 dp window at density 2.75 is 539
        // px, so half split, while a two-thirds window of 720 px is not.
        float screenWidthPx = Resources.getSystem().getDisplayMetrics().widthPixels;
        float windowWidthPx = configuration.screenWidthDp * activity.getResources().getDisplayMetrics().density;
        return windowWidthPx < screenWidthPx * 0.6f;
    }

    public static boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name; a process named
        // package:name never matches, so there the result is false.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // Finds this process's own entry by pid before comparing names.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == myPid && packageName.equals(runningAppProcessInfo.processName)) {
                Log.debug("Utils", "Current process is main process.");
                return true;
            }
        }
        return false;
    }

    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Starts only when some activity handles the URI, so an unhandled URI does nothing instead
        // of throwing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static boolean isDeviceProvisioned(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // -2 marks the global setting as absent; then the secure setting decides, and its absence
        // reads as not provisioned. Example: global 1 gives true, global 0 gives false, and global
        // absent with secure absent gives false.
        int globalValue = Settings.Global.getInt(contentResolver, "device_provisioned", -2);
        boolean provisioned = true;
        if (globalValue != -2) {
            if (globalValue == 0) {
                provisioned = false;
            }
            return provisioned;
        }
        return Settings.Secure.getInt(contentResolver, "device_provisioned", 0) != 0;
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            // Null, non-numeric or out-of-range text returns the default: "12" gives 12, "1.5"
            // gives defaultValue.
            return Integer.valueOf(text).intValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void pickMedia(Activity activity, int maxCount) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");
        intent.putExtra("pick-upper-bound", maxCount);
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/mp4", "video/3gp"});
        // LOCAL_ONLY asks the picker for data already on the device.
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        if (BaseConstants.cloudServiceInstalled) {
            intent.setPackage("com.miui.gallery");
        } else {
            intent.setType("image/*");
        }
        // The result arrives in the activity's onActivityResult under request code 1.
        activity.startActivityForResult(intent, 1);
    }
}
