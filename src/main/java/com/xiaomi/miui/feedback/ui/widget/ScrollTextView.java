/*
 * A text view that scrolls its own content by finger drag when the text is taller than the view,
 * keeping the scroll between 0 and maxScrollY. onMeasure computes the overflow, onScrollChanged
 * tracks the position, and onTouchEvent turns moves beyond the touch slop into scrollBy calls.
 * Clickability is turned off during such a drag and restored on up or cancel.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {
    private int currentScrollY;
    private int maxScrollY;
    private int lastTouchY;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout height is the full text height; for example, 600 px of text in a 200 px view
        // gives 400. It is 0 when the text fits, and onTouchEvent then does only default handling.
        int lineHeight = getLayout().getHeight();
        int textAreaHeight = getMeasuredHeight();
        maxScrollY = Math.max(0, lineHeight - textAreaHeight);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Keeps currentScrollY in step with every scroll, including those not started by a touch
        // here.
        currentScrollY = scrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = super.onTouchEvent(event);
        if (maxScrollY == 0)
            return returnValue;
        switch (event.getAction()) {
            //deal it unless the movement is large enough.
            case MotionEvent.ACTION_MOVE:
                // lastTouchY moves only on down or after a move past the slop, so small moves add
                // up until they cross it.
                float earlier = lastTouchY;
                float currentY = event.getY();
                if (Math.abs(earlier - currentY) < ViewConfiguration.get (getContext ()).getScaledTouchSlop ()) {
                    return false;
                }
                // Turning clickable off keeps the finished drag from being handled as a click; up
                // or cancel turns it back on.
                setClickable(false);
                // Moving the finger down scrolls toward the top, but no further than
                // currentScrollY; for example, at 50 a drag of 80 scrolls by -50. Moving it up
                // scrolls toward the bottom, but no further than maxScrollY - currentScrollY.
                int distance = Math.abs((int) currentY - lastTouchY);
                if (lastTouchY < currentY) {
                    scrollBy(0, -Math.min(currentScrollY, distance));
                } else {
                    scrollBy(0, Math.min(distance, maxScrollY - currentScrollY));
                }
                lastTouchY = (int) event.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                // The down point is the base for the first move, and the parent is asked not to
                // intercept so the whole drag stays with this view.
                lastTouchY = (int) event.getY();
                // disallow the parent to handle the touch event
                ViewParent parent = this.getParent();
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                //pass down through, without break statement
            case MotionEvent.ACTION_UP:
                setClickable(true);
                break;
            default:
        }
        return returnValue;
    }
}
