package miuix.appcompat.app;

import android.content.Context;

/**
 * Stand-in for miuix's ProgressDialog (outside SDK, not served by any registry): the framework's
 * spinning progress dialog.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Shows an indeterminate, non-cancelable spinner with the message.
     */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
