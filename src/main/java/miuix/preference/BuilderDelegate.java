/*
 * An androidx AlertDialog.Builder that sends each overridden setter on to a wrapped miuix
 * AlertDialog.Builder. Code written against the androidx builder API can therefore fill in a miuix
 * dialog. Each override returns this delegate, so chained calls keep going through it. Setters
 * that are not overridden, such as setNegativeButton with a resource id, only change the androidx
 * superclass state and never reach the target. The dialog itself must be created from the target.
 */
package miuix.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

class BuilderDelegate extends AlertDialog.Builder {
    /**
     * Receives every forwarded setter; the caller keeps its own reference to build the dialog.
     */
    private miuix.appcompat.app.AlertDialog.Builder target;

    public BuilderDelegate(Context context, miuix.appcompat.app.AlertDialog.Builder target) {
        // Theme 0 leaves the theme choice to the androidx superclass.
        this(context, 0, target);
    }

    public BuilderDelegate(Context context, int theme, miuix.appcompat.app.AlertDialog.Builder target) {
        // The superclass builder holds its own separate state, which the forwarded calls leave
        // untouched.
        super(context, theme);
        this.target = target;
    }

    @Override
    public AlertDialog.Builder setCustomTitle(@Nullable View view) {
        target.setCustomTitle(view);
        // Returning this rather than the target keeps later chained calls routed through the
        // overrides.
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        target.setTitle(titleId);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        // Message text given by resource id goes to the target like the CharSequence form.
        target.setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(@Nullable CharSequence title) {
        target.setTitle(title);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(@Nullable CharSequence message) {
        target.setMessage(message);
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The listener is handed over unchanged, so button clicks reach it from the miuix dialog.
        target.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(@Nullable Drawable icon) {
        target.setIcon(icon);
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        target.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        target.setItems(itemsId, listener);
        return this;
    }

    /**
     * A custom view set here replaces any message only as far as the miuix builder decides.
     */
    @Override
    public AlertDialog.Builder setView(View customView) {
        target.setView(customView);
        return this;
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        target.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        // The cancelable flag is applied only to the target.
        target.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        target.setOnKeyListener(listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        // The adapter and its click listener go together to the target.
        target.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // The checkedItems array is passed on as given.
        target.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        target.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        // The adapter form of single choice is forwarded just like the array form.
        target.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }
}
