/*
 * Page helpers for the feedback UI, added on top of the submit layer's Utils. They cover intents
 * for sharing, picking and viewing images, file-provider uris, mobile-data and choice dialogs, and
 * reading stats keys from the app's meta-data. Each method stands alone. The picker and the viewer
 * only start other activities, and the picker's result arrives in the caller's onActivityResult.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.core.content.FileProvider;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.R;

import java.io.File;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.DateTimePickerDialog;

/**
 * Page helpers of the feedback UI layer; the submit layer's helpers are reached through it too.
 */
public class Utils extends com.xiaomi.miui.feedback.submit.util.Utils {
    private static final String TAG = "Utils";

    /**
     * Request code the edit page handles picked images under.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    /**
     * A single image or video shared to this app.
     */
    public static boolean isShareIntent(String action, String type) {
        // Only ACTION_SEND counts, so multi-item shares do not, and a missing type gives false.
        // For example, "image/png" gives true and "text/plain" gives false.
        return Intent.ACTION_SEND.equals(action) && type != null
                && (type.startsWith("image/") || type.startsWith("video/"));
    }

    /**
     * Opens the picker for images and videos; bound is how many it may still return. The result
     * comes back with request code 1.
     */
    public static void pickImages(Activity activity, int bound) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        // The bound travels as an extra under this key.
        intent.putExtra("pick-upper-bound", bound);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/mp4", "video/3gp"});
        // EXTRA_LOCAL_ONLY asks for items already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // The gallery handles images and videos where the cloud service is installed; elsewhere
        // any picker does, for images only.
        if (BaseConstants.cloudServiceInstalled) {
            intent.setPackage("com.miui.gallery");
        } else {
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * A content uri other apps can read, served by this app's file provider; null for a file
     * outside the provider's paths.
     */
    public static Uri getContentUri(Context context, File file) {
        try {
            // The authority is the package name plus ".fileprovider" and must match the
            // FileProvider this app declares. A file outside its configured paths throws
            // IllegalArgumentException, which is caught below.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "No content uri for " + file, e);
            return null;
        }
    }

    public static void viewImage(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "image/*");
        // Grants the viewer read access to a content uri it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to view the uri, the failure is only logged.
            Log.warning(TAG, "No viewer for " + uri, e);
        }
    }

    /**
     * Screen size class large or extra large.
     */
    public static boolean isLargeScreen(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ordered small 1, normal 2, large 3, xlarge 4, so >= LARGE covers both
        // large and xlarge. A normal phone gives 2, and so false.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Blocks the calling thread for millis milliseconds.
     */
    public static void waitFor(Context context, long millis) {
        // SystemClock.sleep ignores interrupts, so the thread cannot be woken early. On the main
        // thread it freezes the UI for the whole time.
        SystemClock.sleep(millis);
    }

    /**
     * Asks whether to upload over mobile data; fileSize, when above 0, is named in the message.
     * With showCheckBox the dialog carries a "don't ask again" box read through isChecked. A
     * system dialog shows over other apps, for callers without a foreground activity.
     */
    public static AlertDialog showMobileDataDialog(Context context, long fileSize, boolean showCheckBox,
            boolean isSystemDialog, DialogInterface.OnClickListener uploadListener,
            DialogInterface.OnClickListener laterListener, DialogInterface.OnCancelListener cancelListener,
            DialogInterface.OnDismissListener dismissListener) {
        // The size is shown as Formatter.formatFileSize localizes it. A size of 0 or below uses
        // the message without a size.
        String message = fileSize > 0
                ? context.getString(R.string.mobile_data_dialog_content_size, Formatter.formatFileSize(context, fileSize))
                : context.getString(R.string.mobile_data_dialog_content);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mobile_data_dialog_title);
        builder.setMessage(message);
        if (showCheckBox) {
            // The box starts unchecked.
            builder.setCheckBox(false, context.getString(R.string.mobile_data_dialog_not_show_again));
        }
        builder.setPositiveButton(R.string.mobile_data_dialog_upload, uploadListener);
        builder.setNegativeButton(R.string.mobile_data_dialog_later, laterListener);
        builder.setOnCancelListener(cancelListener);
        builder.setOnDismissListener(dismissListener);
        AlertDialog dialog = builder.create();
        if (isSystemDialog) {
            // The window type must be set before show. From Android O apps may only use
            // TYPE_APPLICATION_OVERLAY, and earlier TYPE_SYSTEM_ALERT; both need the
            // draw-over-other-apps permission.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        // Returned already shown, so the caller can dismiss it or read the check box later.
        return dialog;
    }

    public static void showDateTimePicker(Context context, int titleRes, long timeMillis,
            DateTimePickerDialog.OnTimeSetListener listener) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(context, listener, timeMillis);
        dialog.setTitle(titleRes);
        dialog.show();
    }

    /**
     * A tap on an item goes to itemListener at once; OK and Cancel close the dialog. checkedItem
     * -1 checks none.
     */
    public static void showSingleChoiceDialog(Context context, String[] items, int titleRes, int checkedItem,
            DialogInterface.OnClickListener itemListener, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        // The platform single-choice row layout gives each item a radio mark, and checkedItem
        // picks the starting one. The dialog is not returned, so only the listeners can react to
        // it.
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setSingleChoiceItems(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items),
                        checkedItem, itemListener)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /**
     * The stats app id and key, from the application's meta-data "stat_app_id" and
     * "stat_app_key"; null when not declared.
     */
    public static String getAppId(Context context) {
        return getMetaData(context, "stat_app_id");
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "stat_app_key");
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data and a missing key both give null.
            Object value = metaData != null ? metaData.get(key) : null;
            // The platform stores number-like meta-data values as numbers, so String.valueOf turns
            // an integer 123 back into "123".
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // A failure to read the app's own info is logged and treated as not declared.
            Log.warning(TAG, "Cannot read meta-data " + key, e);
            return null;
        }
    }
}
