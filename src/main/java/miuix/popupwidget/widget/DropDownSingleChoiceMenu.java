package miuix.popupwidget.widget;

public class DropDownSingleChoiceMenu implements DropDownPopupWindow.Controller {

    OnMenuListener listener;

    /**
     * Written by the item click listener before the listener is told of the choice.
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
     * Runs when the popup is dismissed, so a later dismiss() does nothing.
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
}
