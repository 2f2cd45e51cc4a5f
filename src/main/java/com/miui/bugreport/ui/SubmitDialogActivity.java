/*
 * Shows the consent dialog for submitting a bug report. If PrivacyManager's check returns false, a
 * local AlertDialog with privacy policy and EULA links is shown instead. start packs the confirm
 * action, the sender Intent and a code into extras, and readIntentExtras restores them, with
 * defaults for empty strings. The confirm button forwards them in a package-scoped broadcast that
 * needs the bugreport permission, while the negative button broadcasts a canceled action.
 * Dismissing the local dialog finishes the activity, and so does a privacy result that
 * PrivacyManager rejects.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.miui.bugreport.privacy.PrivacyManager;
import com.miui.bugreport.receiver.BugreportGenerateReceiver;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

public class SubmitDialogActivity extends AppCompatActivity {
    private String confirmAction;
    private String secretCode;
    private Intent senderIntent;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context, such as a broadcast
     * receiver, start this screen.
     */
    public static void start(Context context, Intent senderIntent, String confirmAction, String secretCode) {
        Intent intent = new Intent(context, SubmitDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_confirm_action", confirmAction);
        intent.putExtra("extra_sender_intent", senderIntent);
        intent.putExtra("extra_secret_code", secretCode);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        String confirmAction = intent.getStringExtra("extra_confirm_action");
        // An empty or missing action falls back to BugreportGenerateReceiver.confirmDialogAction.
        if (!TextUtils.isEmpty(confirmAction)) {
            this.confirmAction = confirmAction;
        } else {
            this.confirmAction = BugreportGenerateReceiver.confirmDialogAction;
        }

        String secretCode = intent.getStringExtra("extra_secret_code");
        if (!TextUtils.isEmpty(secretCode)) {
            this.secretCode = secretCode;
        } else {
            this.secretCode = "284";
        }

        Bundle extras = intent.getExtras();
        // The sender Intent is read as a parcelable and stays null when there are no extras; the
        // confirm broadcast then carries null for it.
        if(extras != null) {
            this.senderIntent = (Intent) extras.getParcelable("extra_sender_intent");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only privacy request codes are handled. An accepted result reruns the privacy check and
        // falls back to the local dialog when that returns false; a rejected result closes the
        // activity.
        if (PrivacyManager.isPrivacyRequestCode(requestCode)) {
            if (PrivacyManager.handleActivityResult(getApplicationContext(), requestCode, resultCode)) {
                boolean success = PrivacyManager.checkAndShowPrivacyDialog(SubmitDialogActivity.this);
                if (!success) {
                    this.showPrivacyDialog();
                }
            } else {
                this.finish();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.submit_log_dialog_activity);
        this.readIntentExtras();
        // The extras are read first because the dialog's confirm handler reads confirmAction,
        // senderIntent and secretCode from these fields.
        boolean success = PrivacyManager.checkAndShowPrivacyDialog(this);
        if (!success) {
            this.showPrivacyDialog();
        }

    }

    private void showPrivacyDialog() {
        // The preference is reset to false each time the dialog opens; only the confirm button
        // writes it back, from the dialog's isChecked() value.
        SharedPreferencesUtil.putDefaultBoolean(BugreportApp.getApp(), "pref_not_show_dialog_284", false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.privacy_policy_title);
        String privacyPolicyUrl = PrivacyUtil.getPrivacyPolicyUrl();
        String eulaUrl = PrivacyUtil.getEulaUrl();
        alertDialogBuilder.setMessage(Html.fromHtml(this.getString(R.string.bugreport_dialog_submit_content, privacyPolicyUrl, eulaUrl)));
        alertDialogBuilder.setCheckBox(false, this.getResources().getString(R.string.bugreport_dialog_not_show_again));
        // Both buttons dismiss the dialog, so this listener finishes the activity whichever choice
        // is made.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                SubmitDialogActivity.this.finish();
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

                SubmitDialogActivity.this.sendBroadcast(new Intent("miui.intent.action.BUGREPORT_CANCELED"), "miui.permission.BUGREPORT");
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.submit_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SubmitDialogActivity.this.sendBroadcast(new Intent("miui.intent.action.BUGREPORT_CANCELED"), "miui.permission.BUGREPORT");
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.submit_dialog_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesUtil.putDefaultBoolean(BugreportApp.getApp(), "pref_not_show_dialog_284", ((AlertDialog) dialog).isChecked());
                // The broadcast is limited to this package and to receivers holding the bugreport
                // permission. It carries the sender Intent and the code read in readIntentExtras.
                Intent confirmIntent = new Intent(confirmAction);
                confirmIntent.setPackage(SubmitDialogActivity.this.getPackageName());
                confirmIntent.putExtra("extra_sender_intent", senderIntent);
                confirmIntent.putExtra("extra_secret_code", secretCode);
                SubmitDialogActivity.this.sendBroadcast(confirmIntent, "miui.permission.BUGREPORT");
            }
        });
        // With cancelable set to false, back presses and outside touches leave the dialog open, so
        // the user has to pick a button.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.show();
        TextView message = alertDialog.getMessageView();
        // LinkMovementMethod makes the links in the HTML message clickable, and it has to be set
        // on the message view of the dialog once it is shown.
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
