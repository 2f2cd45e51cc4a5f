// Stand-in for the passport SDK's AlertControllerWrapper (outside SDK, not served by any
// registry): hands the passport AlertDialog on to the SDK's own AlertControllerImpl.
package com.xiaomi.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.xiaomi.passport.ui.internal.AlertControllerImpl;

public class AlertControllerWrapper {
    private final DialogInterface dialog;
    private final AlertControllerImpl controller;

    public AlertControllerWrapper(Context context, DialogInterface dialog, Window window) {
        this.dialog = dialog;
        controller = new AlertControllerImpl(context, dialog, window);
    }

    public void setupContent() {
        controller.setupContent();
    }

    public void setCustomView(View view) {
        controller.setCustomView(view);
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return controller.handleKeyDown(keyCode, event);
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return controller.handleKeyUp(keyCode, event);
    }

    public void setTitle(CharSequence title) {
        controller.setTitle(title);
    }

    /**
     * What an AlertDialog.Builder collects before the dialog exists.
     */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public boolean cancelable = true;
        public boolean useLightTheme;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnShowListener onShowListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertControllerWrapper wrapper) {
            AlertControllerImpl controller = wrapper.controller;
            controller.setTitle(title);
            controller.setMessage(message);
            if (positiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null);
            }
            if (negativeButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null);
            }
            if (neutralButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null);
            }
            if (wrapper.dialog instanceof Dialog) {
                ((Dialog) wrapper.dialog).setCancelable(cancelable);
            }
        }

        /**
         * An item of the dialog's action menu; id comes back as the "which" of the item listener.
         */
        public static class ActionItem {
            public int id;
            public CharSequence title;
            public Drawable icon;
        }
    }
}
