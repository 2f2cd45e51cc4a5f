package miuix.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for miuix's RecyclerView (outside SDK, not served by any registry): the androidx
 * RecyclerView, with the spring (bounce) over-scroll mapped to the framework over-scroll effect.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Off means no over-scroll effect at the list's ends.
     */
    public void setSpringEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }
}
