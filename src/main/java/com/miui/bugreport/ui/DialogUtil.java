/*
 * Shows a dialog with a title, a message and a single positive button. Back and outside touches
 * cannot cancel it, so only the button closes it, and that button runs the given listener.
 */
package com.miui.bugreport.ui;

import android.app.Activity;
import android.content.DialogInterface;

import miuix.appcompat.app.AlertDialog;

public class DialogUtil {
    public static void showConfirmDialog(Activity activity, String title, String message, String text, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(text, listener);

        AlertDialog dialog = builder.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
