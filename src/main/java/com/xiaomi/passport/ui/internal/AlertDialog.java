package com.xiaomi.passport.ui.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.passport.ui.AlertControllerWrapper;
import com.xiaomi.passport.ui.R;

/**
 * The dialog's content is built by the controller in onCreate, so configuration must reach the
 * controller before the dialog is first created.
 */
public class AlertDialog extends Dialog implements DialogInterface {
    private AlertControllerWrapper controller;

    protected AlertDialog(Context context) {
        // Resolving twice is harmless because a real resource id is returned unchanged.
        this(context, resolveDialogTheme(context, 0));
    }

    protected AlertDialog(Context context, int theme) {
        super(context, resolveDialogTheme(context, theme));

        controller = new AlertControllerWrapper(context, this, getWindow());
    }

    /**
     * Resolve the correct theme to use for this dialog. The value 3 maps to the
     * passport light alert theme, real resource ids are kept, and anything else
     * falls back to the context's alertDialogTheme.
     */
    static int resolveDialogTheme(Context context, int resid) {
        // Resource ids are 0xPPTTEEEE with a nonzero package byte, so values from 0x01000000 up
        // are real ids. For example, 3 gives the passport light theme, while 0 or 5 give the
        // context's alertDialogTheme.
        if (resid == 3) {
            return R.style.Passport_Theme_Light_Dialog_Alert;
        } else if (resid >= 0x01000000) {
            // start of real resource IDs.
            return resid;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate, so the window exists but no content has been set yet, as
        // setupContent requires.
        controller.setupContent();
    }

    public void setView(View view) {
        controller.setCustomView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller's scroll view gets first use of each key event.
        if (controller.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the window title and the title shown in the custom layout.
        super.setTitle(title);
        controller.setTitle(title);
    }

    public static class Builder {
        private int theme;
        private AlertControllerWrapper.AlertParams params;

        /**
         * Creates a builder for an alert dialog that uses the default alert dialog theme.
         * <p>
         * The default alert dialog theme is defined by
         * {@link android.R.attr#alertDialogTheme} within the parent
         * {@code context}'s theme.
         *
         * @param context the parent context
         */
        public Builder(Context context) {
            this(context, resolveDialogTheme(context, 0));
        }

        /**
         * Creates a builder for an alert dialog that uses an explicit theme.
         *
         * @param context the parent context
         * @param themeResId the resource ID of the theme against which to inflate
         *                   this dialog, or {@code 0} to use the parent
         *                   {@code context}'s default alert dialog theme
         */
        public Builder(Context context, int themeResId) {
            params = new AlertControllerWrapper.AlertParams(new ContextThemeWrapper(context,
                    resolveDialogTheme(context, themeResId)));
            // True for every value from 4 up, including any real resource id; 0 to 3 give false.
            params.useLightTheme = themeResId >= 4;
            // The unresolved value is kept; AlertDialog resolves it again on creation.
            this.theme = themeResId;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(int titleId) {
            // Text is loaded through the themed context when this is called.
            params.title = params.context.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the {@link Dialog}.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Set the message to display.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * Sets whether the {@link Dialog} is cancelable or not.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * A null listener still shows the button when the text is non-empty, and a click still
         * dismisses.
         */
        public Builder setPositiveButton(int titleId, final DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(titleId);
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int titleId, final DialogInterface.OnClickListener listener) {
            params.negativeButtonText = params.context.getText(titleId);
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int titleId, final DialogInterface.OnClickListener listener) {
            params.neutralButtonText = params.context.getText(titleId);
            params.neutralButtonListener = listener;
            return this;
        }

        /**
         * Creates an {@link AlertDialog} with the arguments supplied to this builder. It does not
         * {@link Dialog#show()} the dialog. This allows the user to do any extra processing
         * before displaying the dialog.
         * @see #show()
         */
        public AlertDialog create() {
            // Built on the themed params context. Params are applied before onCreate, which reads
            // them. The cancel, dismiss and show listeners are set even when null; the key
            // listener only when non-null.
            AlertDialog dialog = new AlertDialog(params.context, theme);
            params.apply(dialog.controller);
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            dialog.setOnShowListener(params.onShowListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }

        /**
         * Creates an {@link AlertDialog} with the arguments supplied to this builder and
         * {@link Dialog#show()}'s the dialog.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
