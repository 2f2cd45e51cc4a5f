/*
 * Builder only records its settings, and create builds the androidx dialog from them. The list,
 * then the check box, then the view given to setView are stacked in one vertical layout that
 * becomes the dialog's view, so setView adds its view below the others instead of replacing them.
 * When there is no list, check box or view, no view is set. The lists use the framework's simple
 * list item layouts.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for miuix's AlertDialog (outside SDK, not served by any registry): an androidx
 * AlertDialog that can carry a check box, a list (plain, single- or multi-choice) and a custom
 * view under the message.
 */
public class AlertDialog extends androidx.appcompat.app.AlertDialog {
    private CheckBox checkBox;

    /**
     * Like miuix's, it can be shown from any context (a service's system dialog too): a context
     * without an AppCompat theme gets the AppCompat alert dialog theme.
     */
    protected AlertDialog(Context context) {
        super(context, hasAppCompatTheme(context) ? 0 : androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    private static boolean hasAppCompatTheme(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.windowActionBar});
        try {
            return a.hasValue(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * False when the dialog has no check box.
     */
    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    /**
     * The message text view; it exists once the dialog has been shown.
     */
    public TextView getMessageView() {
        return findViewById(android.R.id.message);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private CharSequence checkBoxText;
        private boolean checkBoxChecked;
        private ListAdapter items;
        private int choiceMode;
        private int checkedItem;
        private boolean[] checkedItems;
        private DialogInterface.OnClickListener itemListener;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private View view;
        private View customTitle;
        private Drawable icon;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * Adds a check box under the message; the dialog's isChecked reads it.
         */
        public Builder setCheckBox(boolean checked, CharSequence text) {
            checkBoxChecked = checked;
            checkBoxText = text;
            return this;
        }

        /**
         * A tap on an item calls the listener with its position and leaves the dialog open.
         * checkedItem -1 checks none.
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                DialogInterface.OnClickListener listener) {
            items = adapter;
            choiceMode = ListView.CHOICE_MODE_SINGLE;
            this.checkedItem = checkedItem;
            itemListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_single_choice, items), checkedItem, listener);
        }

        /**
         * A tap on an item toggles it, writes checkedItems and tells the listener.
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, items);
            choiceMode = ListView.CHOICE_MODE_MULTIPLE;
            this.checkedItems = checkedItems;
            multiChoiceListener = listener;
            return this;
        }

        /**
         * A tap on an item calls the listener with its position and closes the dialog.
         */
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            items = adapter;
            choiceMode = ListView.CHOICE_MODE_NONE;
            itemListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                    context.getResources().getTextArray(itemsId)), listener);
        }

        public Builder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnCancelListener(cancelListener);
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (items != null) {
                ListView list = new ListView(context);
                list.setAdapter(items);
                list.setChoiceMode(choiceMode);
                if (choiceMode == ListView.CHOICE_MODE_SINGLE && checkedItem >= 0) {
                    list.setItemChecked(checkedItem, true);
                }
                for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                    list.setItemChecked(i, checkedItems[i]);
                }
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                        checkedItems[position] = list.isItemChecked(position);
                        multiChoiceListener.onClick(dialog, position, checkedItems[position]);
                        return;
                    }
                    itemListener.onClick(dialog, position);
                    if (choiceMode == ListView.CHOICE_MODE_NONE) {
                        dialog.dismiss();
                    }
                });
                content.addView(list);
            }
            if (checkBoxText != null) {
                dialog.checkBox = new CheckBox(context);
                dialog.checkBox.setText(checkBoxText);
                dialog.checkBox.setChecked(checkBoxChecked);
                content.addView(dialog.checkBox);
            }
            if (view != null) {
                content.addView(view);
            }
            if (content.getChildCount() > 0) {
                dialog.setView(content);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
