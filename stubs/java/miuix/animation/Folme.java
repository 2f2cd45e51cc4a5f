/*
 * Touch and hover ignore their configs: a press only scales the view with a 150 ms View animation,
 * and a hover only toggles its hovered state. State changes run as fixed 300 ms decelerating View
 * animations, not as miuix's physics-driven ones.
 */
package miuix.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

/**
 * Stand-in for miuix's Folme (outside SDK, not served by any registry): per-view touch scaling,
 * hover state and state animations done with View property animations.
 */
public class Folme {
    private static final long TOUCH_DURATION_MS = 150;
    private static final long STATE_DURATION_MS = 300;
    private static final Map<View, IFolme> FOLMES = new WeakHashMap<>();

    /**
     * One IFolme per view, kept while the view lives.
     */
    public static IFolme useAt(View view) {
        synchronized (FOLMES) {
            IFolme folme = FOLMES.get(view);
            if (folme == null) {
                folme = new ViewFolme(view);
                FOLMES.put(view, folme);
            }
            return folme;
        }
    }

    private static class TouchStyle implements ITouchStyle {
        private float scale = 1f;

        @Override
        public ITouchStyle setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Replaces the view's touch listener; the touch is not consumed, so clicks still work.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void handleTouchOf(View view, AnimConfig... configs) {
            view.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(scale).scaleY(scale).setDuration(TOUCH_DURATION_MS).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(TOUCH_DURATION_MS).start();
                        break;
                    default:
                        break;
                }
                return false;
            });
        }
    }

    private static class ViewFolme implements IFolme {
        private final TouchStyle touchStyle = new TouchStyle();
        private final HoverStyle hoverStyle = new HoverStyle();
        private final StateStyle stateStyle;

        ViewFolme(View view) {
            stateStyle = new StateStyle(view);
        }

        @Override
        public ITouchStyle touch() {
            return touchStyle;
        }

        @Override
        public IHoverStyle hover() {
            return hoverStyle;
        }

        @Override
        public IStateStyle state() {
            return stateStyle;
        }
    }

    private static class HoverStyle implements IHoverStyle {

        /**
         * The effect is ignored, so every effect gives the same hovered-state toggle, while miuix
         * animates the view by the chosen effect.
         */
        @Override
        public IHoverStyle setEffect(HoverEffect effect) {
            return this;
        }

        /**
         * The view shows its hovered drawable state while a pointer hovers over it.
         */
        @Override
        public void handleHoverOf(View view, AnimConfig... configs) {
            view.setOnHoverListener((v, event) -> {
                v.setHovered(event.getActionMasked() != MotionEvent.ACTION_HOVER_EXIT);
                return false;
            });
        }
    }

    /**
     * Holds the view weakly, so the map entry of a dropped view can go.
     */
    private static class StateStyle implements IStateStyle {
        private final WeakReference<View> target;
        private ValueAnimator running;

        StateStyle(View view) {
            target = new WeakReference<>(view);
        }

        @Override
        public IStateStyle setFlags(long flags) {
            return this;
        }

        @Override
        public IStateStyle setTo(ViewProperty property, float value) {
            View view = target.get();
            if (view != null) {
                cancel();
                property.setValue(view, value);
            }
            return this;
        }

        @Override
        public IStateStyle to(ViewProperty property, float value, AnimConfig... configs) {
            return to(new AnimState(property.getName()).add(property, value), configs);
        }

        @Override
        public IStateStyle fromTo(AnimState from, AnimState to, AnimConfig... configs) {
            View view = target.get();
            if (view != null) {
                cancel();
                for (Map.Entry<ViewProperty, Double> entry : from.getValues().entrySet()) {
                    entry.getKey().setValue(view, entry.getValue().floatValue());
                }
            }
            return to(to, configs);
        }

        /**
         * Replaces a running animation; the configs' listeners hear of the end (onComplete) or
         * of the replacement (onCancel) with the state's tag.
         */
        @Override
        public IStateStyle to(AnimState state, AnimConfig... configs) {
            View view = target.get();
            if (view == null) {
                return this;
            }
            cancel();
            Map<ViewProperty, Float> startValues = new HashMap<>();
            for (ViewProperty property : state.getValues().keySet()) {
                startValues.put(property, property.getValue(view));
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(STATE_DURATION_MS);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                for (Map.Entry<ViewProperty, Double> entry : state.getValues().entrySet()) {
                    float start = startValues.get(entry.getKey());
                    float end = entry.getValue().floatValue();
                    entry.getKey().setValue(view, start + (end - start) * fraction);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    for (AnimConfig config : configs) {
                        for (TransitionListener listener : config.getListeners()) {
                            if (cancelled) {
                                listener.onCancel(state.getTag());
                            } else {
                                listener.onComplete(state.getTag());
                            }
                        }
                    }
                }
            });
            running = animator;
            animator.start();
            return this;
        }

        private void cancel() {
            if (running != null) {
                running.cancel();
                running = null;
            }
        }
    }
}
