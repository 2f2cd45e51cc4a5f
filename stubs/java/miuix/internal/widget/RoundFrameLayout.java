package miuix.internal.widget;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Stand-in for miuix's RoundFrameLayout (outside SDK, not served by any registry): a FrameLayout
 * clipped to a rounded rectangle.
 */
public class RoundFrameLayout extends FrameLayout {
    private float radius;

    public RoundFrameLayout(Context context) {
        super(context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    /**
     * 0 gives square corners.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidateOutline();
    }
}
