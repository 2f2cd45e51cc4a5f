/*
 * Layers a hint TextView over an EditText in a FrameLayout, and the hint is visible only while the
 * text is empty. While the hint shows, a vertical drag past the touch slop is intercepted and
 * scrolls the hint text instead of reaching the editor. The scroll moves five times the finger
 * distance and stays within the hint's overflow. Every touch event that reaches this view also
 * tells every enclosing NestedScrollView not to intercept.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.xiaomi.miui.feedback.ui.R;

public class ScrollEditText extends FrameLayout {
    private TextView hintView;
    private EditText editText;
    /**
     * lastY is the y position that the next move is measured from.
     */
    private float lastY;
    /**
     * True once the current gesture has become a hint scroll; reset on each ACTION_DOWN.
     */
    private boolean scrolling;
    /**
     * Positive when the finger moves up since lastY.
     */
    private float deltaY;

    public ScrollEditText(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * The result of super is ignored and true is returned, so this view always claims the gesture;
     * parents are then told not to intercept it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        disallowParentIntercept();
        return true;
    }


    public ScrollEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Each new gesture starts fresh, so a previous drag does not carry over.
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                scrolling = false;
                break;
            case MotionEvent.ACTION_UP:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = lastY - ev.getY();
                // Scrolling starts only after the movement exceeds the touch slop, and only while
                // the hint is visible. Returning true from then on takes the gesture away from the
                // EditText.
                if (!scrolling && Math.abs(deltaY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    scrolling = hintView.getVisibility() == VISIBLE;
                }
                if (scrolling) {
                    // lastY advances only once scrolling has started, so movement before that adds
                    // up from the down point. For example, with an 8 px slop, three 3 px moves
                    // reach 9 px and start the scroll.
                    lastY= ev.getY();
                }
                break;
        }

        // When the finger moves up, deltaY is positive and the negated value lowers dy, so the
        // hint's scrollY grows and the text moves up.
        if (scrolling) {
            scrollHint(-deltaY);
        }
        return scrolling;
    }

    /**
     * After interception the remaining moves arrive here; they are consumed while scrolling, and
     * otherwise default handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrolling && ev.getAction() == MotionEvent.ACTION_MOVE) {
            deltaY = lastY - ev.getY();
            scrollHint(-deltaY);
            lastY = ev.getY();
        }
        return scrolling || super.onTouchEvent(ev);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.scroll_hint_edit_text_layout, this);
        hintView = findViewById(R.id.hint_tv);
        editText = findViewById(R.id.et);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    hintView.setVisibility(GONE);
                } else {
                    hintView.setVisibility(VISIBLE);
                }

            }
        });
    }


    /**
     * For example, dy = -4 becomes -20, so scrollY rises by 20. It is then clamped to between 0
     * and the hint's layout height minus its measured height. This needs the hint to have a layout
     * already.
     */
    private void scrollHint(float dy) {
        dy *= 5;
        int scrollY = (int) (hintView.getScrollY() - dy);
        if (scrollY < 0) {
            scrollY = 0;
        }

        int lineHeight = hintView.getLayout().getHeight();
        int textAreaHeight = hintView.getMeasuredHeight();
        int maxToScrollY = Math.max(lineHeight - textAreaHeight, 0);

        scrollY = (scrollY > maxToScrollY) ? maxToScrollY : scrollY;

        hintView.setScrollY(scrollY);
    }

    /**
     * Walks all ancestors, so every NestedScrollView in the chain is told, not just the nearest.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof NestedScrollView) {
                ((ViewGroup) parent).requestDisallowInterceptTouchEvent(true);
            }
            parent = parent.getParent();
        }
    }
}
