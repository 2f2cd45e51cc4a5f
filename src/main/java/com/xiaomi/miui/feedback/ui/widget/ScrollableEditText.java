/*
 * An EditText that decides on each touch event whether its parent may intercept, so an enclosing
 * scroll container takes over only when the text cannot scroll further in the drag direction.
 * onMeasure and onScrollChanged keep the overflow and current scroll position that the edge checks
 * use.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ScrollableEditText extends EditText {
    private int currentScrollY;
    private int maxScrollY;
    private float lastTouchY;
    public ScrollableEditText(Context context) {
        super(context);
    }

    public ScrollableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Exact equality: this holds only when currentScrollY has reached maxScrollY exactly.
     */
    private boolean isAtBottom() {
        return currentScrollY == maxScrollY;
    }

    private boolean isAtTop() {
        return currentScrollY == 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content height plus padding minus getMeasuredHeight(), which is the size just measured.
        // It can be zero or negative when the text fits.
        maxScrollY = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getMeasuredHeight();
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        currentScrollY = vert;
    }

    /**
     * Direction is judged from lastTouchY, which is updated on every event; on ACTION_DOWN it
     * still holds the last y of the previous gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = super.onTouchEvent(event);
        // The text can scroll further down. If it sits at the top and the finger moves down or
        // stays still, the parent may take over; any other case keeps the gesture here.
        if (canScrollVertically(1)) {
            if (isAtTop() && event.getY() >= lastTouchY) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (canScrollVertically(-1)) {
            // The text can only scroll up, so it is at the bottom. Moving the finger up or not
            // moving gives the gesture to the parent.
            if (isAtBottom() && event.getY() <= lastTouchY) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            // The text cannot scroll either way, so the parent may always intercept.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Saved after the checks so the next event compares against this one.
        lastTouchY = event.getY();
        return returnValue;
    }
}
