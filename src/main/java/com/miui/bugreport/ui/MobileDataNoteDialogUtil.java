/*
 * Asks the user to confirm a transfer over mobile data and records the answer on the
 * ConfirmCondition that MobileDataNoteUtil holds for a transaction id. showDialog hops to the UI
 * thread and checks whether the app has a live activity in the foreground. If it does, the dialog
 * is attached to that activity; otherwise it is built as a system dialog from the given context.
 * OK marks the condition confirmed, while cancel and back mark it unconfirmed. When no condition
 * exists for the id, the answer is not recorded anywhere.
 */
package com.miui.bugreport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.util.MobileDataNoteUtil;
import com.miui.bugreport.util.Utils;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;

import miuix.appcompat.app.AlertDialog;

public class MobileDataNoteDialogUtil {

    /**
     * The condition is looked up once, before the dialog is built, so each listener writes to that
     * same object. The returned dialog is not used by showDialog.
     */
    private static AlertDialog buildConfirmDialog(final Context context,
                                                  Long transactionId, long fileSize, final boolean isSystemDialog) {
        final MobileDataNoteUtil.ConfirmCondition condition = MobileDataNoteUtil
                .getCondition(transactionId);

        AlertDialog dialog = Utils.showMobileDataDialog(context, fileSize, false,
                isSystemDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK
                        if (condition != null)
                            condition.setConfirmed(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel
                        if (condition != null)
                            condition.setConfirmed(false);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back
                        if (condition != null)
                            condition.setConfirmed(false);
                    }
                }, null);
        return dialog;
    }

    public static void showDialog(final Context context, final Long transactionId, long fileSize) {
        AndroidUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts as true so that a missing or finishing activity leads to the system
                // dialog.
                boolean isBackground = true;
                Activity activity = BugreportApp.getCurrentActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Check whether this application is on the
                    // foreground.
                    boolean applicationIsOnTheForeground = Utils.isAppInForeground(context);

                    isBackground = !applicationIsOnTheForeground;
                }

                if (isBackground) {
                    // Show system dialog
                    Log.info("MobileDataNoteDialogUtil", "start system dialog.");
                    buildConfirmDialog(context, transactionId, fileSize, true);
                } else {
                    // Show dialog upon current activity of this application.
                    Log.info("MobileDataNoteDialogUtil",
                            "startDialog upon foreground activity.");
                    // activity is non-null here, because isBackground can only become false inside
                    // the branch that checked it.
                    buildConfirmDialog(activity, transactionId, fileSize, false);
                }
            }
        });
    }
}
