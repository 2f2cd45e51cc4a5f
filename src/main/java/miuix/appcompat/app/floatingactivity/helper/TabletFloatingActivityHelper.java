/*
 * Turns an activity into a floating card on tablets: it wraps the content in a rounded frame over
 * a dim layer, slides it in, and dismisses it by a click outside, a downward drag on the handle or
 * an explicit request. wrapContentView builds the view tree, then initFloatingViews finds the
 * overlay, dim and handle views and installs the listeners. Dismissal paths record a travel
 * distance, tell the OnFloatingCallback, and run a Folme transition named "dismiss" or "init". The
 * listener routes the end of that transition back to onTransitionEnd, which calls realFinish or
 * notifies init and clears the animating flag shared by every path.
 */
package miuix.appcompat.app.floatingactivity.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.appcompat.R;
import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.floatingactivity.FloatingSwitcherAnimHelper;
import miuix.appcompat.app.floatingactivity.OnFloatingActivityCallback;
import miuix.appcompat.app.floatingactivity.OnFloatingCallback;
import miuix.appcompat.app.floatingactivity.SplitUtils;
import miuix.appcompat.widget.dialoganim.DimAnimator;
import miuix.internal.util.AttributeResolver;
import miuix.internal.util.ViewUtils;
import miuix.internal.widget.RoundFrameLayout;
import miuix.view.CompatViewMethod;

public abstract class TabletFloatingActivityHelper extends BaseFloatingActivityHelper {
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Distance in pixels the card must travel down to leave the root; set by recordDismissDistance
     * before each dismiss animation and used to scale the dim during a drag.
     */
    private float dismissDistance;
    protected AppCompatActivity activity;
    /**
     * Records which path started the latest dismissal: 1 for a drag, 2 for a click outside the
     * card, 3 for a finish, 4 for dismissFloatingWindow.
     */
    private int state;
    private final int hideDelay = 90;
    private Drawable windowBackground;
    private OnFloatingCallback floatingCallback;
    private OnFloatingActivityCallback activityCallback;
    private View dragHandle;
    private View dimView;
    private RoundFrameLayout roundFrame;
    private View overlayLayout;
    private View floatingRoot;
    private View contentView;
    /**
     * Gates clicks, drags and notifyFloatingStart; initFloatingViews clears it and postAnimateIn
     * sets it again once the overlay has been laid out.
     */
    private boolean callbackEnabled = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a Folme transition runs. It is cleared only in onTransitionEnd, so a second
     * dismiss request made while this is true is ignored.
     */
    private boolean animating = false;
    private float touchStartY;
    private float lastTouchY;
    /**
     * Running total of vertical movement since ACTION_DOWN, built from the per-event differences.
     */
    private float dragOffset;
    private boolean floating = true;
    private float backgroundRadius;

    public TabletFloatingActivityHelper(AppCompatActivity activity) {
        state = 0;
        this.activity = activity;
        // Resolved once from the theme and reused as the overlay background whenever the window is
        // floating or not in night mode.
        windowBackground = AttributeResolver.resolveDrawable(this.activity, android.R.attr.windowBackground);
    }

    /**
     * Without animated dismissal (see isDragEnabled) the activity finishes at once; otherwise the
     * slide-out runs unless a transition is already in progress.
     */
    private void requestDismiss(int state) {
        setState(state);
        if (!isDragEnabled()) {
            this.activity.realFinish();
        } else if (!this.animating) {
            dismissWithAnimation(state);
        }
    }

    private void dismissWithAnimation(int state) {
        recordDismissDistance();
        notifyDismissRequest();
        animateTransition(true, state);
    }

    /**
     * Used by the delayed finish delegate; unlike dismissWithAnimation it does nothing when
     * consumed is false.
     */
    private void onDismissRequested(boolean consumed, int state) {
        if (consumed && !this.animating) {
            recordDismissDistance();
            notifyDismissRequest();
            animateTransition(true, state);
        }
    }

    /**
     * Dismiss slides the target down by dismissDistance and fades the dim to 0; the "init" case
     * returns it to translation 0 and dim alpha 0.3. A non-dismiss call still runs while
     * animating, so a cancelled drag can snap back.
     */
    private void animateTransition(final boolean dismiss, final int state) {
        if (this.animating && dismiss) {
            return;
        }
        this.animating = true;
        int targetY = 0;
        float targetAlpha = 0f;
        String targetName;
        if (dismiss) {
            targetName = "dismiss";
            targetY = (int) dismissDistance;
            targetAlpha = 0f;
        } else {
            targetName = "init";
            targetAlpha = 0.3f;
        }
        // Only the content animation carries the listener, so onTransitionEnd reacts to the card's
        // motion and not to the dim fade.
        TransitionListener listener = new FloatingAnimTransitionListener(this, state);
        AnimConfig config = FloatingSwitcherAnimHelper.getAnimConfig(1, null);
        config.addListeners(listener);
        AnimState animState = new AnimState(targetName).add(ViewProperty.TRANSLATION_Y, (double) targetY);
        AnimState alphaState = new AnimState(targetName).add(ViewProperty.ALPHA, targetAlpha);
        Folme.useAt(getAnimTarget()).state().to(animState, config);
        Folme.useAt(this.dimView).state().to(alphaState);
    }

    private boolean isDragEnabled() {
        // Animated dismissal needs both callback mode 1 and floating mode. In every other case a
        // dismiss calls realFinish() directly with no animation.
        return getCallbackMode() == 1 && this.floating;
    }

    private void postAnimateIn() {
        // Posting waits for the overlay to be laid out, so the heights read in animateEnter are
        // measured values, and input stays blocked until then.
        this.overlayLayout.post(() -> {
            this.callbackEnabled = true;
            if (isDragEnabled()) {
                animateEnter();
            }
        });
    }

    private void animateEnter() {
        View target = getAnimTarget();
        // Starting offset that puts the card just below the root. Example: target 600 px high
        // centred in a 1000 px root has its top at 200; 600 + (1000 - 600) / 2 = 800, which moves
        // that top to 1000.
        int startY = target.getHeight() + (this.floatingRoot.getHeight() - target.getHeight()) / 2;
        Folme.useAt(target).state().setTo(ViewProperty.TRANSLATION_Y, startY)
                .to(ViewProperty.TRANSLATION_Y, 0, FloatingSwitcherAnimHelper.getAnimConfig(1, null));
        DimAnimator.show(this.dimView);
    }

    /**
     * Hides the round frame for 90 ms and then restores its earlier alpha, only in floating mode.
     */
    private void flashAlpha() {
        if (!this.floating) {
            return;
        }
        float alpha = this.roundFrame.getAlpha();
        this.roundFrame.setAlpha(0.0f);
        this.roundFrame.postDelayed(() -> roundFrame.setAlpha(alpha), 90L);
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public boolean finishFloatingActivity() {
        // In floating mode the finish waits 110 ms after the callback is told; otherwise the
        // callback gets a null activity, this bypasses the callbackEnabled check, and the finish
        // runs at once. Either way true is returned.
        if (this.floating) {
            notifyFloatingStart();
            this.handler.postDelayed(new FinishFloatingActivityDelegate(this, this.activity), 110L);
        } else {
            if (this.floatingCallback != null) {
                this.floatingCallback.onFloatingStart((AppCompatActivity) null);
            }
            new FinishFloatingActivityDelegate(this, this.activity).finishActivity();
        }
        return true;
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void hideOverlay() {
        // 8 is View.GONE.
        this.overlayLayout.setVisibility(8);
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void hideDim() {
        this.dimView.setVisibility(8);
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public boolean dismissFloatingWindow() {
        if (this.floating) {
            notifyFloatingStart();
        }
        requestDismiss(4);
        return true;
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void showOverlay() {
        // 0 is View.VISIBLE.
        this.overlayLayout.setVisibility(0);
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void executeOpenExitAnimation() {
        if (this.floating) {
            FloatingSwitcherAnimHelper.executeOpenExitAnimation(this.overlayLayout);
        }
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void executeCloseEnterAnimation() {
        if (this.floating) {
            FloatingSwitcherAnimHelper.executeCloseEnterAnimation(this.overlayLayout);
        }
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void executeOpenEnterAnimation() {
        if (this.floating) {
            FloatingSwitcherAnimHelper.executeOpenEnterAnimation(this.overlayLayout);
        }
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void setFloatingWindowMode(boolean floating) {
        this.floating = floating;
        if (!SplitUtils.isLaunchedAdjacent(this.activity.getIntent())) {
            CompatViewMethod.setActivityTranslucent(this.activity, floating);
        }
        if (this.roundFrame != null) {
            this.backgroundRadius = this.activity.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_floating_window_background_radius);
            float radius = floating ? this.backgroundRadius : 0.0f;
            this.roundFrame.setRadius(radius);
        }
        if (this.overlayLayout != null) {
            if (!floating && ViewUtils.isNightMode(this.activity)) {
                // Opaque black background for the non-floating case in night mode.
                this.overlayLayout.setBackground(new ColorDrawable(-16777216));
            } else {
                this.overlayLayout.setBackground(this.windowBackground);
            }
        }
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public void initFloatingViews(View contentView, boolean showBackground) {
        this.dragHandle = contentView.findViewById(R.id.sliding_drawer_handle);
        this.dimView = contentView.findViewById(R.id.action_bar_overlay_bg);
        this.dimView.setAlpha(0.3f);
        this.overlayLayout = contentView.findViewById(R.id.action_bar_overlay_layout);
        this.floatingRoot = contentView.findViewById(R.id.action_bar_overlay_floating_root);
        this.floating = showBackground;
        this.callbackEnabled = false;
        // DisMisclickistener consumes releases that moved or were held too long, so this click
        // listener fires only for a short tap on the root outside the card.
        this.floatingRoot.setOnTouchListener(new DisMisclickistener());
        this.floatingRoot.setOnClickListener(v -> {
            if (this.callbackEnabled) {
                notifyFloatingStart();
                recordDismissDistance();
                notifyDismissRequest();
                // State 2 for a click outside; the callbacks may still turn this into a return to
                // rest.
                dismissByCallback(true, 2);
            }
        });
        // The handle always consumes the event, even while callbacks are disabled, so touches on
        // it never reach views below.
        this.dragHandle.setOnTouchListener((v, event) -> {
            if (this.callbackEnabled) {
                onDragTouch(event);
            }
            return true;
        });
        postAnimateIn();
        this.activity.getWindow().setBackgroundDrawableResource(R.color.miuix_appcompat_transparent);
        if (!this.floating && ViewUtils.isNightMode(this.activity)) {
            this.overlayLayout.setBackground(new ColorDrawable(-16777216));
        } else {
            this.overlayLayout.setBackground(this.windowBackground);
        }
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public ViewGroup wrapContentView(View contentView, boolean isActivityWrap) {
        ViewGroup decorView = (ViewGroup) ViewGroup.inflate(this.activity, R.layout.miuix_appcompat_screen_floating_window, null);
        View overlay = decorView.findViewById(R.id.action_bar_overlay_layout);
        View handle = decorView.findViewById(R.id.sliding_drawer_handle);
        // The handle must leave its template parent before being added elsewhere, because a view
        // can have only one parent.
        if (handle != null && (handle.getParent() instanceof ViewGroup)) {
            ((ViewGroup) handle.getParent()).removeView(handle);
        }
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).addView(handle);
        }
        this.layoutParams = overlay.getLayoutParams();
        if (!isActivityWrap) {
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The same params object is shared by the
            // content, the round frame and getFloatingLayoutParams(), so later edits affect all
            // three.
            this.layoutParams.width = -1;
            this.layoutParams.height = -1;
        } else {
            this.layoutParams.height = -2;
            this.layoutParams.width = -2;
        }
        contentView.setLayoutParams(this.layoutParams);
        // The overlay leaves the decor view, but its layout params stay in layoutParams for the
        // content and the frame.
        decorView.removeView(overlay);
        ViewParent contentParent = contentView.getParent();
        if (contentParent instanceof ViewGroup) {
            ((ViewGroup) contentParent).removeView(contentView);
        }
        this.backgroundRadius = this.activity.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_floating_window_background_radius);
        this.roundFrame = new RoundFrameLayout(this.activity);
        this.roundFrame.setLayoutParams(this.layoutParams);
        this.roundFrame.addView(contentView);
        this.roundFrame.setRadius(this.backgroundRadius);
        // Runs while roundFrame is new, so its alpha is 0 for the first 90 ms after it is added.
        flashAlpha();
        decorView.addView(this.roundFrame);
        setContentView(this.roundFrame);
        return decorView;
    }

    private void setContentView(View view) {
        this.contentView = view;
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public View getFloatingOverlay() {
        return this.overlayLayout;
    }

    @Override // miuix.appcompat.app.floatingactivity.helper.BaseFloatingActivityHelper
    public ViewGroup.LayoutParams getFloatingLayoutParams() {
        return this.layoutParams;
    }

    /**
     * With transition true, an activity callback that intercepts sends the card back to rest;
     * otherwise the floating callback decides, and without one the card is dismissed. With
     * transition false it always returns to rest.
     */
    private void dismissByCallback(boolean transition, int state) {
        setState(state);
        if (transition) {
            if (this.activityCallback != null && this.activityCallback.interceptDismiss(state)) {
                animateTransition(false, state);
                return;
            }
            boolean allowDismiss = this.floatingCallback == null || !this.floatingCallback.interceptDismiss(state);
            animateTransition(allowDismiss, state);
            return;
        }
        animateTransition(false, state);
    }

    private View getAnimTarget() {
        // Before wrapContentView has set a content view, the overlay is moved instead.
        return this.contentView != null ? this.contentView : this.overlayLayout;
    }

    /**
     * Distance from the overlay's top to the bottom of the root. Example: root 1000 px high,
     * overlay top at window y 200, so the distance is 800.
     */
    private void recordDismissDistance() {
        int[] roundFrameY = new int[2];
        this.overlayLayout.getLocationInWindow(roundFrameY);
        this.dismissDistance = this.floatingRoot.getHeight() - roundFrameY[1];
    }

    private int getCallbackMode() {
        // Mode 0 when no callback is set, which keeps isDragEnabled false and makes every
        // dismissal finish at once.
        return this.floatingCallback == null ? 0 : this.floatingCallback.getCallbackMode();
    }

    /**
     * The argument is a fraction of dismissDistance, clamped to [0, 1]. Example: 0.25 gives dim
     * alpha (1 - 0.25) * 0.3 = 0.225, and 1 or more gives 0.
     */
    private void setDimAlpha(float translationY) {
        float alpha = Math.max(0.0f, Math.min(translationY, 1.0f));
        this.dimView.setAlpha((1.0f - alpha) * 0.3f);
    }

    private void setContentTranslation(float targetY) {
        getAnimTarget().setTranslationY(targetY);
    }

    private void setState(int state) {
        this.state = state;
    }

    private void notifyFloatingStart() {
        // Skipped while callbacks are disabled, so a finish before the first layout does not
        // report a floating start from this method.
        if (this.floatingCallback != null && this.callbackEnabled) {
            this.floatingCallback.onFloatingStart(this.activity);
        }
    }

    private void notifyInit() {
        if (this.floatingCallback != null) {
            this.floatingCallback.onInit();
        }
    }

    private void notifyDragStart() {
        if (this.floatingCallback != null) {
            this.floatingCallback.onDragStart();
        }
    }

    private void notifyDismissRequest() {
        if (this.floatingCallback != null) {
            this.floatingCallback.onDismissRequest();
        }
    }

    /**
     * Holds weak references so the 110 ms delayed post does not keep the activity or helper alive;
     * if either was collected, it skips that part.
     */
    private static class FinishFloatingActivityDelegate implements Runnable {
        private WeakReference<AppCompatActivity> activityRef;
        private WeakReference<TabletFloatingActivityHelper> helperRef;

        public FinishFloatingActivityDelegate(TabletFloatingActivityHelper helper, AppCompatActivity baseActivity) {
            this.helperRef = new WeakReference<>(helper);
            this.activityRef = new WeakReference<>(baseActivity);
        }

        @Override
        public void run() {
            finishActivity();
        }

        private void finishActivity() {
            TabletFloatingActivityHelper helper = this.helperRef.get();
            if (helper != null) {
                helper.setState(3);
            }
            AppCompatActivity activity = this.activityRef.get();
            // Nothing happens if the helper was collected, even when the activity is still alive.
            if (helper != null) {
                finishOrDismiss(activity, helper, true, 3);
            }
        }

        private void finishOrDismiss(AppCompatActivity activity, TabletFloatingActivityHelper helper, boolean cancelable, int state) {
            // Without animated dismissal the activity finishes directly; a null activity is
            // silently skipped.
            if (!helper.isDragEnabled()) {
                if (activity != null) {
                    activity.realFinish();
                    return;
                }
                return;
            }
            // Passes cancelable true, so the slide-out runs unless a transition is already under
            // way.
            helper.onDismissRequested(cancelable, state);
        }
    }

    // Consumes the release when the touch moved past the slop or was held too long, so it is not taken as a click.
    private static class DisMisclickistener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private long downTime;

        DisMisclickistener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case 0:
                    this.downX = event.getX();
                    this.downY = event.getY();
                    this.downTime = System.currentTimeMillis();
                    return false;
                case 1:
                    float upX = event.getX();
                    float upY = event.getY();
                    // Straight-line distance between down and up. Example: a move of 3 px across
                    // and 4 px down gives 5 px, which counts as a click if the touch slop is
                    // larger and the press was short.
                    double distance = Math.sqrt(Math.pow(upX - this.downX, 2.0d) + Math.pow(upY - this.downY, 2.0d));
                    double distanceThreshold = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    double timeDiff = System.currentTimeMillis() - this.downTime;
                    if (distance > distanceThreshold || timeDiff > ViewConfiguration.getLongPressTimeout()) {
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Reports both completion and cancellation to the helper, so animating is cleared even when a
     * transition is interrupted.
     */
    private static class FloatingAnimTransitionListener extends TransitionListener {
        private WeakReference<TabletFloatingActivityHelper> helperRef;
        private int targetState;

        private FloatingAnimTransitionListener(TabletFloatingActivityHelper animator, int state) {
            this.helperRef = new WeakReference<>(animator);
            this.targetState = state;
        }

        @Override // miuix.animation.listener.TransitionListener
        public void onComplete(Object target) {
            super.onComplete(target);
            // The helper is held weakly; if it has been collected, the end of the animation is
            // ignored.
            TabletFloatingActivityHelper animator = this.helperRef == null ? null : this.helperRef.get();
            if (animator != null) {
                animator.onTransitionEnd(target);
            }
        }

        @Override // miuix.animation.listener.TransitionListener
        public void onCancel(Object target) {
            super.onCancel(target);
            TabletFloatingActivityHelper animator = this.helperRef == null ? null : this.helperRef.get();
            if (animator != null) {
                animator.onTransitionEnd(target);
            }
        }
    }

    /**
     * 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. The dismiss distance is recorded at
     * ACTION_DOWN so that the dim scaling during moves has a denominator.
     */
    private void onDragTouch(MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                notifyDragStart();
                this.touchStartY = event.getRawY();
                this.lastTouchY = this.touchStartY;
                this.dragOffset = 0.0f;
                recordDismissDistance();
                return;
            case 1:
                float deltaY = event.getRawY() - this.touchStartY;
                // Dismiss needs a total pull of more than half the overlay height. Example:
                // overlay 800 px high, so the pull must exceed 400 px; 300 px springs back.
                float closeThreshold = this.overlayLayout.getHeight() * 0.5f;
                boolean shouldDismiss = deltaY > closeThreshold;
                setState(1);
                if (shouldDismiss) {
                    notifyFloatingStart();
                    boolean allowClose = this.floatingCallback == null || !this.floatingCallback.interceptDismiss(1);
                    animateTransition(allowClose, 1);
                } else {
                    animateTransition(false, 1);
                }
                return;
            case 2:
                float currentY = event.getRawY();
                this.dragOffset += currentY - this.lastTouchY;
                // Upward drags past the start are not applied, so the card never rises above its
                // resting place, while the offset itself can go negative.
                if (this.dragOffset >= 0.0f) {
                    setContentTranslation(this.dragOffset);
                    setDimAlpha(this.dragOffset / this.dismissDistance);
                }
                this.lastTouchY = currentY;
                return;
            default:
                return;
        }
    }

    private void onTransitionEnd(Object propertyId) {
        // Folme passes the finished state's tag; its string form is matched against the names set
        // in animateTransition.
        if (TextUtils.equals("dismiss", propertyId.toString())) {
            this.activity.realFinish();
        } else if (TextUtils.equals("init", propertyId.toString())) {
            notifyInit();
        }
        this.animating = false;
    }
}
