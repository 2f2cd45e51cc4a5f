package miuix.popupwidget.widget;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Stand-in for miuix's DropDownPopupWindow (outside SDK, not served by any registry): the
 * framework PopupWindow, with the controllers that hear of its dismissal.
 */
public class DropDownPopupWindow extends PopupWindow {

    public DropDownPopupWindow(Context context) {
        super(context);
    }

    /**
     * What the popup shows (e.g. a single-choice menu).
     */
    public interface Controller {
        void onDismiss();
    }

    /**
     * The container around the content; it hears of the dismissal first.
     */
    public static class DefaultContainerController {
        public void onDismiss() {
        }
    }
}
