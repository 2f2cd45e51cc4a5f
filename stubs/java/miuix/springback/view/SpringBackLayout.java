package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for miuix's SpringBackLayout (outside SDK, not served by any registry): the layout
 * whose pull a trigger follows; here a plain FrameLayout.
 */
public class SpringBackLayout extends FrameLayout {

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
