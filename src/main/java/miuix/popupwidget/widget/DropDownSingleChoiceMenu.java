/*
 * Drives a single-choice drop-down menu. A click on an item goes through ItemClickListener, which
 * stores the position, tells the OnMenuListener and then dismisses the popup. When the popup
 * closes, DismissController clears the menu's popup reference, and onDismiss passes the event on
 * to the listener. PaddedItemAdapter sets the vertical padding of each row by its place in the
 * list and gives each row touch and hover effects. SpinnerAccessibilityDelegate makes
 * accessibility report the view as a Spinner.
 */
package miuix.popupwidget.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;
import miuix.animation.base.AnimConfig;
import miuix.popupwidget.R;

public class DropDownSingleChoiceMenu implements DropDownPopupWindow.Controller {

    /**
     * Optional; every call site checks it for null first.
     */
    OnMenuListener listener;

    /**
     * Written before the listener is told, so the callback can read it from the menu.
     */
    int selectedPosition;

    private DropDownPopupWindow popupWindow;


    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }


    /**
     * Once this runs, dismiss() does nothing until a popup is set again.
     */
    final void clearPopupWindow() {
        popupWindow = null;
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public interface OnMenuListener {
        void onDismiss();

        void onItemSelected(DropDownSingleChoiceMenu menu, int position);
    }

    /**
     * Its menu field must be set before the popup closes, or onDismiss fails on a null menu.
     */
    static class DismissController extends DropDownPopupWindow.DefaultContainerController {
        DropDownSingleChoiceMenu menu;

        @Override
        public void onDismiss() {
            menu.clearPopupWindow();
        }
    }

    static class PaddedItemAdapter extends ArrayAdapter<String> {

        /**
         * Keeps the start and end padding and replaces only top and bottom. A single row gets
         * small padding on both sides. Otherwise the first row gets a large top, the last row a
         * large bottom, and every other edge is small.
         */
        private View applyPadding(Context context, int dataCount, int position, View view) {
            view.getLayoutParams();
            int startPadding = view.getPaddingStart();
            int topPadding = view.getPaddingTop();
            int endPadding = view.getPaddingEnd();
            int bottomPadding = view.getPaddingBottom();

            if (dataCount == 1) {
                topPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                bottomPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_small);
            } else if (position == 0) {
                topPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_large);
                bottomPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_small);
            } else if (position == dataCount - 1) {
                topPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                bottomPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_large);
            } else {
                topPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_small);
                bottomPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.miuix_appcompat_drop_down_menu_padding_small);
            }

            // Relative padding keeps start and end correct in right-to-left layouts.
            view.setPaddingRelative(
                startPadding,
                topPadding,
                endPadding,
                bottomPadding
            );
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View result = applyPadding(this.getContext(), this.getCount(), position,
                super.getView(position, view, parent));
            // The touch and hover effects are attached again each time a row view is bound or
            // recycled.
            Folme.useAt(result).touch().setScale(1.0F).handleTouchOf(result, new AnimConfig[0]);
            Folme.useAt(result).hover().setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(result);

            return result;
        }

        protected PaddedItemAdapter() {
            super(null, 0);
        }

    }

    static class ItemClickListener implements AdapterView.OnItemClickListener {
        DropDownSingleChoiceMenu menu;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            menu.selectedPosition = position;
            if (menu.listener != null) {
                menu.listener.onItemSelected(
                    menu,
                    position
                );
            }

            // Dismissal comes after the callback, so the listener sees the selection while the
            // popup is still open.
            menu.dismiss();
        }
    }

    static class SpinnerAccessibilityDelegate extends View.AccessibilityDelegate {

        @Override
        public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(view, event);
            // Reporting the Spinner class name lets accessibility services announce the control as
            // a spinner.
            event.setClassName(Spinner.class.getName());
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(view, info);
            info.setClassName(Spinner.class.getName());
        }
    }
}
