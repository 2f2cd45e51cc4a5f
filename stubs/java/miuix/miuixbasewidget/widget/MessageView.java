package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for miuix's MessageView (outside SDK, not served by any registry): a text bar that
 * shows a notice, such as a network error to tap on.
 */
public class MessageView extends TextView {

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
