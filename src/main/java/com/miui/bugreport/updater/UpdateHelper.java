/*
 * Asks the app-market update agent for a newer version and, if one is found, shows a custom
 * confirmation dialog instead of the agent's automatic popup. checkUpdate registers a listener and
 * then starts the check. When the result comes back, the listener hands it to showUpdateDialog,
 * which uses createUpdateView to build the dialog body.
 */
package com.miui.bugreport.updater;

import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.bugreport.R;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

public class UpdateHelper {
    /**
     * The activity is held only through a weak reference inside the callback, so a slow update
     * response does not keep a closed screen in memory.
     */
    public static void checkUpdate(AppCompatActivity activity) {
        WeakReference<AppCompatActivity> activityRef = new WeakReference<>(activity);
        // Auto popup is turned off so the agent does not show its own dialog alongside the one
        // built here.
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        // The listener is registered before update() is called so the result of this check reaches
        // it.
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override // com.xiaomi.market.sdk.XiaomiUpdateListener
            public void onUpdateReturned(int errorCode, UpdateResponse updateResponse) {
                AppCompatActivity ctx = activityRef.get();
                // The dialog is shown only when all four conditions hold: the activity is still
                // alive and not finishing, a response exists, and the error code is 0.
                if (ctx != null
                        && !ctx.isFinishing()
                        && updateResponse != null
                        && errorCode == 0) {
                    showUpdateDialog(ctx, updateResponse);
                }
            }
        });
        XiaomiUpdateAgent.update(activity, false);
    }

    private static View createUpdateView(AppCompatActivity activity, UpdateResponse updateResponse) {
        // The layout is inflated with a null root because the dialog builder attaches it as its
        // content view.
        View view = LayoutInflater.from(activity).inflate(R.layout.feedback_update_layout, null);
        TextView versionTv = view.findViewById(R.id.tv_version);
        TextView contentTv = view.findViewById(R.id.tv_log);
        versionTv.setText(activity.getString(R.string.update_dialog_content_version, new Object[]{updateResponse.versionName}));
        // The log text is filled with the update log and the APK size in bytes, which Formatter
        // turns into a readable size string for the current locale.
        contentTv.setText(activity.getString(R.string.update_dialog_content_log, new Object[]{updateResponse.updateLog, Formatter.formatFileSize(activity, updateResponse.apkSize)}));
        return view;
    }

    private static void showUpdateDialog(AppCompatActivity activity, UpdateResponse updateResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_dialog_title);
        builder.setView(createUpdateView(activity, updateResponse));
        // The cancel button has a null listener, so tapping it only dismisses the dialog.
        builder.setNegativeButton(R.string.update_dialog_cancel, null);
        builder.setPositiveButton(R.string.update_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                XiaomiUpdateAgent.arrange();
            }
        });
        builder.show();
    }
}
