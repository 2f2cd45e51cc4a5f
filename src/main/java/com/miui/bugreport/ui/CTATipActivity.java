/*
 * Asks the user on creation whether the app may connect, using a dialog that can't be cancelled.
 * Confirm stores true in pref_cta_allow_connect and sets result 1; cancel stores false and sets
 * result 0. Dismissal after either button finishes the activity, returning that result to the
 * caller.
 */
package com.miui.bugreport.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

public class CTATipActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCtaDialog();
    }

    private void showCtaDialog() {
        // Not cancelable, so back or an outside tap can't close it without a choice, and a result
        // is always set before finish.
        new AlertDialog.Builder(this).setTitle(R.string.cta_dialog_title).setMessage(getString(R.string.cta_dialog_content)).setCancelable(false).setPositiveButton(R.string.cta_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(1);
                        SharedPreferencesUtil.putDefaultBoolean(CTATipActivity.this, "pref_cta_allow_connect", true);
                    }
                }).setNegativeButton(R.string.cta_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(0);
                SharedPreferencesUtil.putDefaultBoolean(CTATipActivity.this, "pref_cta_allow_connect", false);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CTATipActivity.this.finish();
            }
        }).create().show();
    }
}
