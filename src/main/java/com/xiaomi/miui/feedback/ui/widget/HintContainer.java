/*
 * Shows a dismissible hint banner whose closing is remembered in default shared preferences for 30
 * days. The constructor inflates the layout and calls showHint(false), which makes the view
 * visible only when shouldShowHint allows it; showHint(true) also arms a 5 s Timer whose task
 * posts message 1 to the handler, so hideHint runs on the handler's thread rather than the timer
 * thread. The close button hides the hint, stores the show flag as false with the close time, and
 * reports the click.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class HintContainer extends LinearLayout {
    private Timer timer;
    private TimerTask hideTask = new TimerTask() {

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideHint();
            }
        }
    };

    public HintContainer(Context context) {
        this(context, null);
    }

    /**
     * Shows when the stored flag is true (default true, so before any close) or when more than 30
     * days, 2,592,000,000 ms, have passed since the stored close time; the L suffix keeps the
     * product in long, since in int it would overflow. After a close at time T the hint stays
     * hidden until T plus 30 days.
     */
    private boolean shouldShowHint(Context context) {
        long closedTime = SharedPreferencesUtil.getDefaultLong(context, "pref_close_message_info_time", 0);
        long current = System.currentTimeMillis();
        long duration = current - closedTime;
        return duration > 30 * 24 * 3600 * 1000L ||
                SharedPreferencesUtil.getDefaultBoolean(context, "pref_show_message_info", true);
    }

    public HintContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        showHint(false);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.feedback_hint_layout, this);
        View hintCloseButton = findViewById(R.id.feedback_hint_close);
        hintCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                hideHint();
                SharedPreferencesUtil.putDefaultBoolean(context, "pref_show_message_info", false);
                SharedPreferencesUtil.putDefaultLong(context, "pref_close_message_info_time", System.currentTimeMillis());
                MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "close_hint");
            }
        });
    }

    /**
     * Cancels any earlier timer first so only one hide is pending; a fresh TimerTask is needed
     * because a TimerTask cannot be scheduled again once used.
     */
    private void scheduleHide() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        hideTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(hideTask, 5000L);
    }

    public void showHint(boolean scheduleHide) {
        if (shouldShowHint(getContext())) {
            this.setVisibility(View.VISIBLE);
            if (scheduleHide) {
                scheduleHide();
            }
        }
    }

    public void hideHint() {
        this.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
