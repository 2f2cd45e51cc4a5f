/*
 * Builds and wires the content of an alert dialog window from values stored beforehand. The
 * constructor picks a layout from the theme. The setters store the title, message, custom views,
 * button texts and messages, and menu items. setupContent then inflates the layout and fills the
 * title, message, custom and button panels from those stored fields, so anything set later reaches
 * the screen only through setTitle and setMessage. A button click sends a copy of that button's
 * stored Message and then queues a dismiss message on ButtonHandler. Because the dismiss is queued
 * after the click message, the dismissal runs only after the click listener has run.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.passport.ui.AlertControllerWrapper;
import com.xiaomi.passport.ui.R;
import com.xiaomi.passport.ui.internal.util.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlertControllerImpl implements MenuBuilder.Callback {

    /**
     * Layout inflated as the window content. It is read once from the theme's Passport_AlertDialog
     * style and defaults to passport_alert_dialog.
     */
    private final int layoutId;

    /**
     * Root of the inflated layout. It is looked up in setupContent, and every panel lookup goes
     * through it, so it is null until then.
     */
    private ViewGroup parentPanel;

    private DialogInterface dialog;
    private final Window window;

    private Context context;

    private CharSequence title;

    private CharSequence message;

    private View customTitleView;
    private View customView;

    private TextView titleView;
    private TextView messageView;

    /**
     * Filled by setButton. The text decides whether a button is shown, and the message is a
     * template copied on each click.
     */
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;
    private CharSequence positiveButtonText;
    private Message positiveButtonMessage;

    private Button neutralButton;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Receives both the click messages built in setButton and the dismiss messages posted by
     * buttonClickListener.
     */
    private Handler buttonHandler;

    /**
     * Turned into menu items by populateMenu. Each item's id comes back as the which argument of
     * itemClickListener.
     */
    private ArrayList<AlertControllerWrapper.AlertParams.ActionItem> actionItems;
    private DialogInterface.OnClickListener itemClickListener;

    public AlertControllerImpl(Context context, DialogInterface dialogInterface, Window window) {
        this.context = context;
        this.dialog = dialogInterface;
        this.window = window;
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // click and dismiss messages run on that thread.
        this.buttonHandler = new ButtonHandler(dialogInterface);

        // The style is resolved through the theme's alertDialogStyle attribute. The TypedArray is
        // recycled right after the single value is read.
        TypedArray array = context.obtainStyledAttributes(null,
                R.styleable.Passport_AlertDialog, android.R.attr.alertDialogStyle, 0);
        layoutId = array.getResourceId(R.styleable.Passport_AlertDialog_passport_layout, R.layout.passport_alert_dialog);
        array.recycle();
    }

    /**
     * Each setup step finds its panel under parentPanel, so parentPanel must already be assigned.
     * The steps work on separate panels.
     */
    private void setupPanels() {
        ViewGroup topPanel = (ViewGroup) parentPanel.findViewById(R.id.topPanel);
        setupTitle(topPanel);

        final ViewGroup contentPanel = (ViewGroup) parentPanel.findViewById(R.id.contentPanel);
        setupMessage(contentPanel);

        FrameLayout customPanel = (FrameLayout) parentPanel.findViewById(R.id.customPanel);
        setupCustomPanel(customPanel);

        final ViewGroup buttonPanel = (ViewGroup) parentPanel.findViewById(R.id.buttonPanel);
        setupButtons(buttonPanel);
    }

    /**
     * Depth-first search that scans children from last to first and stops at the first view
     * reporting itself as a text editor. For example, a layout holding a TextView and then an
     * EditText returns true on its first child check, the EditText.
     */
    static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }

        if (!(view instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup) view;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;

            View child = vg.getChildAt(i);
            if (containsTextEditor(child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * On phones the dialog is docked to the bottom edge at full width, with its height wrapping
     * the content. On tablets the window keeps its default gravity and size.
     */
    private void setupWindowLayout() {
        window.setContentView(layoutId);
        if (!Build.IS_TABLET) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Must run once, after all setters. requestFeature is only accepted before setContentView,
     * which is why it comes first here.
     */
    public void setupContent() {
        // Disable the window title; the layout provides its own title panel
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Without a text editor in the custom view the window does not need the input method
        boolean hasTextEditor = customView != null && containsTextEditor(customView);
        // Passing the same constant as value and mask turns on just that bit and leaves the other
        // window flags unchanged.
        if (!hasTextEditor) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        setupWindowLayout();
        parentPanel = (ViewGroup) window.findViewById(R.id.parentPanel);
        setupPanels();
    }


    private MenuBuilder mMenu;

    /**
     * Passing the menu already held changes nothing.
     */
    private void setMenu(MenuBuilder menu) {
        if (menu == mMenu) {
            return;
        }

        mMenu = menu;
    }

    /**
     * Copies the template with Message.obtain because sendToTarget hands the sent message back for
     * recycling, and the template must survive for the next click. The dismiss is sent even when
     * the clicked button had no message, so any visible button closes the dialog.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            } else if (v == neutralButton && neutralButtonMessage != null) {
                m = Message.obtain(neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            buttonHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog)
                    .sendToTarget();
        }
    };

    private int selectedIndex = -1;

    /**
     * Registers this controller as the callback, so item selections arrive in onMenuItemSelected.
     */
    MenuBuilder createMenu() {
        MenuBuilder menu = new MenuBuilder(context);
        menu.setCallback(this);

        return menu;
    }

    /**
     * Builds a fresh menu from actionItems and keeps it through setMenu, or clears it when
     * population or the show check reports false.
     */
    private final Runnable menuUpdater = new Runnable() {
        @Override
        public void run() {
            MenuBuilder menu = createMenu();
            if (populateMenu(menu) && shouldShowMenu(menu)) {
                setMenu(menu);
            } else {
                setMenu(null);
            }
        }
    };

    private MenuPresenter.Callback menuPresenterCallback = new MenuPresenter.Callback() {
    };

    /**
     * Sets the dialog title.
     *
     * @param title The title.
     */
    public void setTitle(CharSequence title) {
        // The stored title is read by setupTitle. titleView is bound only when there is no custom
        // title and the title was non-empty at setup, otherwise the top panel is gone and the new
        // text is not seen.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }


    /**
     * Sets the dialog message.
     *
     * @param message The message.
     */
    public void setMessage(CharSequence message) {
        // messageView is bound in setupMessage. If the message was null at setup, that view was
        // removed from the scroll view, so later text set here does not appear.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Sets the view to display in place of the dialog message.
     *
     * @param view The view to display in place of the dialog message.
     */
    public void setCustomView(View view) {
        // Must be set before setupContent, which both adds this view and checks it for text
        // editors to decide the input-method flag.
        customView = view;
    }

    /**
     * Sets the view to display in place of the dialog title.
     *
     * @param view The view to display in place of the dialog title.
     */
    public void setCustomTitle(View view) {
        customTitleView = view;
    }


    /**
     * Forwards keys to the message scroll view so arrow keys scroll it. Before setupContent,
     * scrollView is null and the dialog's normal key handling applies.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }


    /**
     * Same forwarding as handleKeyUp, for key presses.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }
    private void setupTitle(ViewGroup topPanel) {
        // A custom title is inserted as the first child of topPanel, and the stock title view is
        // then removed.
        if (customTitleView != null) {
            // Add the custom title view directly to the topPanel layout
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            topPanel.addView(customTitleView, 0, lp);
            // Increase the top padding when using a custom title view
            int verticalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.passport_dialog_title_vertical_padding);
            // The view's own nonzero padding is kept, and zero padding is replaced by the dialog
            // dimensions. The bottom padding is always set to 0. For example, top 0 and start 8
            // become the vertical dimension on top, start 8, and the horizontal dimension at the
            // end.
            if (customTitleView.getPaddingTop() != 0) {
                verticalPadding = customTitleView.getPaddingTop();
            }
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.passport_dialog_title_horizontal_padding);
            // Relative padding from API 17 lets start and end follow right-to-left layouts. Older
            // releases use left and right.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int paddingStart = customTitleView.getPaddingStart();
                paddingStart = paddingStart != 0 ? paddingStart : horizontalPadding;

                int paddingEnd = customTitleView.getPaddingEnd();
                paddingEnd = paddingEnd != 0 ? paddingEnd : horizontalPadding;
                customTitleView.setPaddingRelative(paddingStart,
                        verticalPadding,
                        paddingEnd,
                        0);
            } else {
                int paddingLeft = customTitleView.getPaddingLeft();
                paddingLeft = paddingLeft != 0 ? paddingLeft : horizontalPadding;

                int paddingRight = customTitleView.getPaddingRight();
                paddingRight = paddingRight != 0 ? paddingRight : horizontalPadding;
                customTitleView.setPadding(paddingLeft,
                        verticalPadding,
                        paddingRight,
                        0);
            }

            // The stock title is looked up through parentPanel and removed, so only the custom
            // view fills the top panel.
            topPanel.removeView(parentPanel.findViewById(R.id.alertTitle));

        } else {
            // A null or empty title hides the whole top panel and leaves titleView null.
            if (!TextUtils.isEmpty(title)) {
                titleView = (TextView) topPanel.findViewById(R.id.alertTitle);
                titleView.setText(title);
            } else {
                // Hide the title template
                topPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds each action item in list order with group 0 and order 0, always shown as an action.
     */
    private boolean populateMenu(MenuBuilder menu) {
        for (int j =0; j<actionItems.size(); j++) {
            AlertControllerWrapper.AlertParams.ActionItem item = actionItems.get(j);
            menu.add(0, item.id, 0, item.title).setIcon(item.icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }


    private boolean shouldShowMenu(MenuBuilder menu) {
        return true;
    }

    /**
     * The menu item id, which is the ActionItem id, is passed as the which argument. This method
     * returns true whether or not a listener is set.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

        if (itemClickListener != null) {
            itemClickListener.onClick(dialog, item.getItemId());
        }
        return true;
    }

    private ScrollView scrollView;

    private void setupMessage(ViewGroup contentPanel) {

        // Made non-focusable so it does not take focus; key events reach it through handleKeyDown
        // and handleKeyUp instead.
        scrollView = (ScrollView) parentPanel.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);

        // Special case for users that only want to display a String
        messageView = (TextView) parentPanel.findViewById(R.id.message);
        // A layout without a message view returns here and leaves the content panel visible.
        if (messageView == null) {
            return;
        }

        // Only null hides the content panel. An empty message is still shown, unlike the title,
        // which uses an isEmpty check.
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);

            // Hide the parent if it is empty.
            contentPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The custom view goes into the android.R.id.custom frame inside customPanel and fills it in
     * both directions.
     */
    private void setupCustomPanel(FrameLayout customPanel) {
        if (customView != null) {
            // Add the custom view to the view hierarchy
            final FrameLayout custom = (FrameLayout) parentPanel.findViewById(android.R.id.custom);
            custom.addView(customView,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Pad the custom view and clear the customPanel's own padding.
            View view = customView;
            // Padding is adjusted only for ViewGroup custom views. Its bottom padding is kept, and
            // customPanel's padding is zeroed so the spacing comes from the custom view alone. A
            // plain View is added as is, and customPanel keeps its padding.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int verticalPadding = context.getResources()
                        .getDimensionPixelSize(R.dimen.passport_dialog_custom_vertical_padding);
                if (vg.getPaddingTop() != 0) {
                    verticalPadding = vg.getPaddingTop();
                }
                int horizontalPadding = context.getResources()
                        .getDimensionPixelSize(R.dimen.passport_dialog_custom_horizontal_padding);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int paddingStart = vg.getPaddingStart();
                    paddingStart = paddingStart != 0 ? paddingStart : horizontalPadding;

                    int paddingEnd = vg.getPaddingEnd();
                    paddingEnd = paddingEnd != 0 ? paddingEnd : horizontalPadding;
                    vg.setPaddingRelative(paddingStart,
                            verticalPadding,
                            paddingEnd,
                            vg.getPaddingBottom());
                    customPanel.setPaddingRelative(0, 0, 0, 0);
                } else {
                    int paddingLeft = vg.getPaddingLeft();
                    paddingLeft = paddingLeft != 0 ? paddingLeft : horizontalPadding;

                    int paddingRight = vg.getPaddingRight();
                    paddingRight = paddingRight != 0 ? paddingRight : horizontalPadding;
                    vg.setPadding(paddingLeft,
                            verticalPadding,
                            paddingRight,
                            vg.getPaddingBottom());
                    customPanel.setPadding(0, 0, 0, 0);
                }

            }
        } else {
            // Looks up the same customPanel id that was passed in as the argument.
            parentPanel.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Records the shown buttons as bits. For example, positive plus neutral gives 1|4 = 5. Only 0
     * hides the button panel. Hidden buttons still get the click listener.
     */
    private void setupButtons(ViewGroup buttonPanel) {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        // button1, button2 and button3 are the positive, negative and neutral buttons, as in the
        // framework dialog layout.
        positiveButton = (Button) buttonPanel.findViewById(android.R.id.button1);
        if (positiveButton != null) {
            positiveButton.setOnClickListener(buttonClickListener);

            if (!TextUtils.isEmpty(positiveButtonText)) {
                positiveButton.setText(positiveButtonText);
                positiveButton.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }

        negativeButton = (Button) buttonPanel.findViewById(android.R.id.button2);
        if (negativeButton != null) {
            negativeButton.setOnClickListener(buttonClickListener);

            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeButtonText);
                negativeButton.setVisibility(View.VISIBLE);

                whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
            }
        }

        neutralButton = (Button) buttonPanel.findViewById(android.R.id.button3);
        if (neutralButton != null) {
            neutralButton.setOnClickListener(buttonClickListener);

            if (TextUtils.isEmpty(neutralButtonText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setText(neutralButtonText);
                neutralButton.setVisibility(View.VISIBLE);

                whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
            }
        }

        if (whichButtons == 0) {
            // Hide the button panel.
            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a click listener or a message to be sent when the button is clicked.
     * You only need to pass one of {@code listener} or {@code msg}.
     *
     * @param whichButton Which button, can be one of
     *                    {@link DialogInterface#BUTTON_POSITIVE},
     *                    {@link DialogInterface#BUTTON_NEGATIVE},
     *                    or {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text       The text to display in the button.
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     * @param msg         The {@link Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
                           Message msg) {

        // An explicit msg wins over listener. A listener is wrapped in a message whose what is
        // whichButton and whose obj is the listener, for ButtonHandler to call. With both null the
        // button still shows its text and a click only dismisses.
        if (msg == null && listener != null) {
            msg = buttonHandler.obtainMessage(whichButton, listener);
        }

        // Must be called before setupContent, because setupButtons reads these fields only then.
        // Values other than the three button constants throw.
        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;

            default:
                throw new IllegalStateException("Button does not exist");
        }
    }

    public void setMenuItems(ArrayList<AlertControllerWrapper.AlertParams.ActionItem> actionItems, DialogInterface.OnClickListener itemClickListener) {
        this.actionItems = actionItems;
        this.itemClickListener = itemClickListener;
    }


    /**
     * A static class, so it holds no reference to the controller. The dialog is referenced weakly.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON_POSITIVE/NEGATIVE/NEUTRAL constant
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * If the dialog has been collected, get returns null and the click listener receives a
         * null dialog.
         */
        private WeakReference<DialogInterface> dialog;

        public ButtonHandler(DialogInterface dialog) {
            this.dialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The button constants are negative, -1 to -3, so they cannot clash with
            // MSG_DISMISS_DIALOG.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
                    break;

                // Dismisses the dialog carried strongly in msg.obj, not the weakly held one.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
