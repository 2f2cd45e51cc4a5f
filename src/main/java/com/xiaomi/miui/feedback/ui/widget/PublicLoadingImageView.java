/*
 * Image view that spins itself continuously while visible, as a loading indicator. The constructor
 * chain builds and starts a rotation animator; setVisibility starts it for VISIBLE and ends it for
 * INVISIBLE or GONE, detaching ends it, and reattaching restarts it when visible and not already
 * started.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class PublicLoadingImageView extends ImageView {
    private ObjectAnimator rotationAnimator;

    public PublicLoadingImageView(Context context) {
        this(context, null);
    }

    /**
     * Turns 0 to 360 degrees every 1200 ms with -1 repeats, which is ValueAnimator.INFINITE, and a
     * linear interpolator so the speed stays constant across the wrap.
     */
    private void initAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        rotationAnimator = ObjectAnimator.ofFloat(this, ROTATION, new float[]{0.0F, 360.0F});
        rotationAnimator.setDuration(1200);
        rotationAnimator.setRepeatCount(-1);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the spin when the view returns to the window while visible.
        if (rotationAnimator != null && getVisibility() == View.VISIBLE && !rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotationAnimator != null) {
            rotationAnimator.end();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Null until initAnimator has run inside the constructor; start on a running animator
            // restarts it from 0 degrees.
            if (rotationAnimator != null) {
                rotationAnimator.start();
            }
        } else {
            if (rotationAnimator != null) {
                rotationAnimator.end();
            }
        }
    }

    public PublicLoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublicLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator(context, attrs, defStyleAttr);
    }
}
