package miuix.animation.physics;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for miuix's DynamicAnimation (outside SDK, not served by any registry): a physics
 * animation of one property, run frame by frame by a framework ValueAnimator.
 */
public abstract class DynamicAnimation {
    private final List<OnAnimationUpdateListener> updateListeners = new ArrayList<>();
    private float minimumVisibleChange = 1f;
    private ValueAnimator animator;

    public DynamicAnimation addUpdateListener(OnAnimationUpdateListener listener) {
        updateListeners.add(listener);
        return this;
    }

    /**
     * The smallest change of the value that shows; the animation ends once the motion left is
     * smaller.
     */
    public DynamicAnimation setMinimumVisibleChange(float minimumVisibleChange) {
        this.minimumVisibleChange = minimumVisibleChange;
        return this;
    }

    float getMinimumVisibleChange() {
        return minimumVisibleChange;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    /**
     * Calling start while running cancels and restarts from the current value, while the miuix
     * class leaves a running animation alone.
     */
    public void start() {
        cancel();
        animator = createAnimator();
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * An animator that moves the property and calls notifyUpdate on each frame.
     */
    abstract ValueAnimator createAnimator();

    void notifyUpdate(float value, float velocity) {
        for (OnAnimationUpdateListener listener : updateListeners) {
            listener.onAnimationUpdate(this, value, velocity);
        }
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }
}
