/*
 * Inflates the screen shown while a phone account lookup runs, with a skip button that stays
 * invisible until a delay passes. The delay is a static value, computed once from
 * CustomUtils.skipDelaySeconds when the class loads, so later changes to that setting are not
 * seen; 3 seconds becomes 3000 ms. The reveal task is posted once, during construction, and
 * removed on detach.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.passport.ui.R;
import com.xiaomi.passport.ui.utils.CustomUtils;

public class QueryPhoneAccountLayout extends FrameLayout {

    /**
     * 延迟多少毫秒展示跳过按钮
     */
    private static long showDelay = CustomUtils.skipDelaySeconds * 1000L;

    /**
     * 其他一些点击事件的监听
     */
    private OnActionClickListener actionListener;

    /**
     * 延迟展示的任务
     */
    private Runnable showRunnable;

    public QueryPhoneAccountLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public QueryPhoneAccountLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QueryPhoneAccountLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending reveal from running on a detached view. Because the task is posted
        // only from the constructor, attaching the view again does not post it again, so the
        // button stays hidden.
        removeCallbacks(showRunnable);
    }

    public void setOnActionClickListener(@Nullable OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.passport_layout_query_phone_account, this);
        //跳过按钮
        final View skipView = findViewById(R.id.query_skip);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, skip taps are ignored.
                if (actionListener == null) {
                    return;
                }
                actionListener.onSkipClick(v);
            }
        });
        //刚开始设置为不可见，然后等待配置的延迟之后再展示出来
        skipView.setVisibility(INVISIBLE);
        showRunnable = new Runnable() {
            @Override
            public void run() {
                skipView.setVisibility(VISIBLE);
            }
        };
        // A view not yet attached queues the task and runs it once attached, so the delay covers
        // the wait before display.
        postDelayed(showRunnable, showDelay);
    }

    public interface OnActionClickListener {
        void onSkipClick(View v);
    }
}
