/*
 * Builds a preference fragment's dialog as a miuix AlertDialog. The preference's title, icon and
 * button texts go in through BuilderDelegate, with the fragment as the button listener. The dialog
 * then gets either the fragment's own view or the preference's message. Last, the fragment adjusts
 * the builder and the dialog is created from it.
 */
package miuix.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import miuix.appcompat.app.AlertDialog;

class PreferenceDialogFragmentCompatDelegate {
    private IPreferenceDialogFragment dialogFragment;
    private PreferenceDialogFragmentCompat fragment;

    public PreferenceDialogFragmentCompatDelegate(IPreferenceDialogFragment dialogFragment, PreferenceDialogFragmentCompat fragment) {
        this.dialogFragment = dialogFragment;
        this.fragment = fragment;
    }

    public Dialog createDialog(Bundle savedInstanceState) {
        Context context = fragment.getContext();
        DialogPreference preference = fragment.getPreference();

        AlertDialog.Builder target = new AlertDialog.Builder(context);
        BuilderDelegate builder = new BuilderDelegate(context, target);
        builder.setTitle(preference.getDialogTitle());
        builder.setIcon(preference.getDialogIcon());
        builder.setPositiveButton(preference.getPositiveButtonText(), fragment);
        builder.setNegativeButton(preference.getNegativeButtonText(), fragment);

        View contentView = dialogFragment.createDialogView(context);
        // With no custom view the message is used instead, and bindDialogView is skipped.
        if (contentView != null) {
            dialogFragment.bindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(preference.getDialogMessage());
        }

        // Runs after the defaults, on the real miuix builder, so the fragment can override them.
        dialogFragment.onPrepareDialogBuilder(target);
        Dialog dialog = target.create();
        if (dialogFragment.needsSoftInput()) {
            Window window = dialog.getWindow();
            window.setSoftInputMode(5);
        }
        return dialog;
    }
}
