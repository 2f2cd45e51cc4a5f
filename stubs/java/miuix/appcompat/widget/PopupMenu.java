package miuix.appcompat.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for miuix's PopupMenu (outside SDK, not served by any registry): the androidx PopupMenu
 * anchored to a view (inflate, setOnMenuItemClickListener and show are androidx's).
 */
public class PopupMenu extends androidx.appcompat.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
