/*
 * Hooks a preference dialog fragment supplies so the delegate can build content and decide soft
 * input.
 */
package miuix.preference;

import android.content.Context;
import android.view.View;

import miuix.appcompat.app.AlertDialog;

interface IPreferenceDialogFragment {

    View createDialogView(Context context);

    void bindDialogView(View dialogView);

    void onPrepareDialogBuilder(AlertDialog.Builder builder);

    boolean needsSoftInput();
}
