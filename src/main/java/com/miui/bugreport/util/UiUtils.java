/*
 * Lets a long press on a TextView open a one-item dialog whose only entry copies that view's text,
 * trimmed, to the clipboard.
 */
package com.miui.bugreport.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.miui.bugreport.R;

public class UiUtils {

    /**
     * Attach only to TextViews, since the view is cast. Returning false leaves the long click
     * unconsumed, so other long-click handling still runs.
     */
    public static class OnTextViewLongClickListener implements View.OnLongClickListener {
        private Context context;

        @Override
        public boolean onLongClick(View view) {
            this.context = view.getContext();
            UiUtils.showCopyDialog(this.context, ((TextView) view).getText().toString());
            return false;
        }
    }

    private UiUtils() {
    }

    /**
     * Leading and trailing whitespace is dropped: text such as "  id 42 " is copied as "id 42".
     */
    public static void copyToClipboard(Context context, String str) {
        ((ClipboardManager) context.getSystemService("clipboard")).setText(str.trim());
    }

    /**
     * Shows the dialog at once and returns it so the caller can dismiss it; tapping outside
     * cancels without copying.
     */
    public static Dialog showCopyDialog(final Context context, final String str) {
        Dialog create = new AlertDialog.Builder(context).setItems(new String[]{context.getString(R.string.menu_copy)}, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                UiUtils.copyToClipboard(context, str);
            }
        }).create();
        create.setCanceledOnTouchOutside(true);
        create.show();
        return create;
    }
}
