package miuix.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * Every override passes its arguments unchanged to target and returns this. Chained calls
 * therefore keep running through the delegate, and the values end up on the miuix builder.
 * Anything set through a method not overridden here stays on the superclass and never reaches
 * target.
 */
class BuilderDelegate extends AlertDialog.Builder {
    /**
     * Must be non-null; every override calls it without a check.
     */
    private miuix.appcompat.app.AlertDialog.Builder target;

    public BuilderDelegate(Context context, miuix.appcompat.app.AlertDialog.Builder target) {
        this(context, 0, target);
    }

    /**
     * theme goes only to the superclass; target keeps the theme it was created with.
     */
    public BuilderDelegate(Context context, int theme, miuix.appcompat.app.AlertDialog.Builder target) {
        super(context, theme);
        this.target = target;
    }

    @Override
    public AlertDialog.Builder a(@Nullable View view) {
        target.a(view);
        return this;
    }

    @Override
    public AlertDialog.Builder b(int titleId) {
        target.b(titleId);
        return this;
    }

    @Override
    public AlertDialog.Builder a(int messageId) {
        target.a(messageId);
        return this;
    }

    @Override
    public AlertDialog.Builder b(@Nullable CharSequence title) {
        target.b(title);
        return this;
    }

    @Override
    public AlertDialog.Builder a(@Nullable CharSequence message) {
        target.a(message);
        return this;
    }

    @Override
    public AlertDialog.Builder b(int textId, DialogInterface.OnClickListener listener) {
        target.b(textId, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder a(@Nullable Drawable icon) {
        target.a(icon);
        return this;
    }

    @Override
    public AlertDialog.Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
        target.b(text, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder a(int itemsId, DialogInterface.OnClickListener listener) {
        target.a(itemsId, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder b(View customView) {
        target.b(customView);
        return this;
    }

    @Override
    public AlertDialog.Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
        target.a(text, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder a(boolean cancelable) {
        target.a(cancelable);
        return this;
    }

    @Override
    public AlertDialog.Builder a(DialogInterface.OnKeyListener listener) {
        target.a(listener);
        return this;
    }

    @Override
    public AlertDialog.Builder a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        target.a(adapter, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder a(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        target.a(items, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder a(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        target.a(items, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder a(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        target.a(adapter, checkedItem, listener);
        return this;
    }
}
