/*
 * Positions and animates the default pull indicators as the spring-back layout lays out and
 * scrolls. On layout it shifts the header, spinner and label down by the indeterminate action's
 * enterPoint while the header sits at or above the threshold, and stretches the header once the
 * pull passes triggerPoint. On scroll it turns the indicator container height into scale and alpha
 * values, switches between the pull and release labels while tracking, moves the footer for the up
 * action, and shows the simple action view once enterPoint is reached. The views are
 * package-visible so that the default listeners can change them. The cached header and label
 * bounds carry geometry from one layout or scroll pass to the next.
 */
package miuix.springback.trigger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;
import miuix.springback.view.SpringBackLayout;

public class DefaultTrigger extends CustomTrigger {

    /**
     * Compared with the header's top: the enterPoint offset is applied only while the top is at or
     * above this value.
     */
    private static int sTopThreshold = 0;

    ViewGroup container;
    ProgressBar progressBar;
    TextView labelView;
    View headerView;
    ProgressBar upProgressBar;
    TextView upLabelView;
    View footerView;

    /**
     * The base for stretching the header past triggerPoint, refilled on each scroll while the
     * header is visible.
     */
    private int headerBottom;
    private int labelTop;
    private int labelBottom;

    void startAnimation(View target) {
        if (target != null) {
            target.setVisibility(View.VISIBLE);
            // Starts fully transparent and 180px above, overshoots 25px below its rest position,
            // and then settles at 0 with a second, slower ease.
            AnimState from = new AnimState("start").add(ViewProperty.ALPHA, 0.0)
                    .add(ViewProperty.TRANSLATION_Y, -180.0);
            AnimState middle = new AnimState("show").add(ViewProperty.ALPHA, 1.0)
                    .add(ViewProperty.TRANSLATION_Y, 25.0);
            AnimState to = new AnimState("hide").add(ViewProperty.ALPHA, 1.0)
                    .add(ViewProperty.TRANSLATION_Y, 0.0);
            Folme.useAt(target).state().setFlags(1L)
                    .fromTo(from, middle, new AnimConfig().setEase(EaseManager.getStyle(4, 120.0f, 0.99f, 0.1f)))
                    .to(to, new AnimConfig().setEase(EaseManager.getStyle(4, 40.0f, 0.99f, 0.1f)));
        }
    }

    @Override
    public void onTargetLayout(View target, int l, int t, int r, int b, int oldL,
            int oldT, int oldR, int oldB) {
        if (hasIndeterminateAction()) {
            for (int i = 0; i < getActions().size(); i++) {
                Action action = getActions().get(i);
                if (action instanceof IndeterminateAction) {
                    final IndeterminateAction indeterminateAction = (IndeterminateAction) action;
                    // With enterPoint 40 and a header top of -10, the three views move down to a
                    // top of 30, which is past the threshold, so later layouts do not shift them
                    // again.
                    if (sTopThreshold >= headerView.getTop()) {
                        progressBar.offsetTopAndBottom(indeterminateAction.enterPoint);
                        headerView.offsetTopAndBottom(indeterminateAction.enterPoint);
                        labelView.offsetTopAndBottom(indeterminateAction.enterPoint);
                    }
                }
            }
            if (headerView.getVisibility() == View.VISIBLE && getCurrentAction() != null) {
                if (getCurrentAction() instanceof IndeterminateAction) {
                    // Captured only when the value is not positive, so the first measured bounds
                    // persist across layouts.
                    if (headerBottom <= 0) {
                        headerBottom = headerView.getBottom();
                    }
                    if (labelTop <= 0 || labelBottom <= 0) {
                        labelTop = labelView.getTop();
                        labelBottom = labelView.getBottom();
                    }
                    // Stretches only while the spinner is hidden and the action is not complete;
                    // for example, a container height of 150 with triggerPoint 120 adds 30 to the
                    // header bottom.
                    if ((progressBar.getVisibility() == View.GONE || progressBar.getVisibility() == View.INVISIBLE)
                            && getCurrentState() != actionCompleteState) {
                        if (getIndicatorContainer().getHeight() > getCurrentAction().triggerPoint) {
                            //header offset
                            headerView.setBottom(headerBottom
                                    + (getIndicatorContainer().getHeight() - getCurrentAction().triggerPoint));
                        }
                    }
                }
            }
        }
        if (hasSimpleAction()) {
            if (getSimpleActionView().getVisibility() == View.VISIBLE) {
                // Shifts the view by simpleActionBottom minus its measured height.
                getSimpleActionView().offsetTopAndBottom(simpleActionBottom
                        - getSimpleActionView().getMeasuredHeight());
            }
        }
    }

    @Override
    public void onTargetScrolled(SpringBackLayout target, int l, int t, int oldT) {
        // The footer container moves by how far the up indicator exceeds triggerPoint, floored at
        // 0: a height of 100 with a trigger of 80 gives 20, and a height of 60 gives 0.
        if (oldT < 0 && hasIndeterminateUpAction() && getCurrentAction() != null) {
            if (getCurrentAction() instanceof IndeterminateUpAction) {
                // The instanceof check above makes the cast inside getIndeterminateUpAction
                // succeed.
                int distance = getUpIndicatorContainer().getHeight() - getIndeterminateUpAction().triggerPoint;
                distance = Math.max(distance, 0);
                container.setTranslationY(distance);
            }
        }
        if (hasIndeterminateAction() && getCurrentAction() != null) {
            if (getCurrentAction() instanceof IndeterminateAction) {
                final IndeterminateAction indeterminateAction = (IndeterminateAction) getCurrentAction();
                if (headerView.getVisibility() == View.VISIBLE) {
                    headerBottom = headerView.getTop() + headerView.getWidth();
                    labelTop = labelView.getTop();
                    labelBottom = labelView.getBottom();
                    final int triggerHeight = indeterminateAction.triggerPoint;
                    // The scale is the fraction of triggerPoint pulled, clamped to [0,1]; with a
                    // trigger of 200 and a height of 150 it is 0.75.
                    float scale = getIndicatorContainer().getHeight() / (1.f * triggerHeight);
                    scale = Math.max(0, Math.min(scale, 1));
                    // The header fades in over the second half of the trigger distance: a height
                    // of 150 with a trigger of 200 gives (150-100)/100 = 0.5.
                    float alpha = getIndicatorContainer().getHeight() < triggerHeight * 0.5f
                            ? 0 : getIndicatorContainer().getHeight() - triggerHeight * 0.5f;
                    alpha = alpha / (triggerHeight * 0.5f);
                    alpha = Math.max(0, Math.min(alpha, 1));

                    // The label fades in over the last 30% of the trigger distance: a height of
                    // 150 gives (150-140)/60 ≈ 0.17.
                    float alphaLabel = getIndicatorContainer().getHeight() < triggerHeight * 0.7f
                            ? 0 : getIndicatorContainer().getHeight() - triggerHeight * 0.7f;
                    alphaLabel = alphaLabel / (triggerHeight * 0.3f);
                    alphaLabel = Math.max(0, Math.min(alphaLabel, 1));

                    // Lifts the label by the unfilled share of the header width, so a scale of
                    // 0.75 lifts it by a quarter of that width.
                    float translationYLabel = -headerView.getWidth() * (1 - scale);
                    //header change
                    headerView.setAlpha(alpha);
                    headerView.setScaleX(scale);
                    headerView.setScaleY(scale);
                    labelView.setAlpha(alphaLabel);
                    labelView.setTop(labelTop);
                    labelView.setBottom(labelBottom);
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setAlpha(alpha);
                        progressBar.setScaleX(scale);
                        progressBar.setScaleY(scale);
                    }
                    // Below triggerPoint, the header returns to its cached bottom and the label
                    // shows the pull text while tracking.
                    if (getIndicatorContainer().getHeight() < indeterminateAction.triggerPoint) {
                        if (alphaLabel > 0) {
                            labelView.setTranslationY(translationYLabel);
                        }
                        if (getCurrentState() == trackingState) {
                            labelView.setText(indeterminateAction.labels[0]);
                        }
                        //header offset
                        headerView.setBottom(headerBottom);
                    } else if (getIndicatorContainer().getHeight() >= indeterminateAction.triggerPoint) {
                        // The overshoot past triggerPoint both stretches the header and drops the
                        // label, unless the spinner is showing or the action has completed, in
                        // which case the label returns to 0.
                        final int movedDistance = getIndicatorContainer().getHeight() - indeterminateAction.triggerPoint;
                        int stopDistance = headerBottom + movedDistance;
                        if (progressBar.getVisibility() != View.VISIBLE
                                && getCurrentState() != actionCompleteState) {
                            //headerView offset
                            headerView.setBottom(stopDistance);
                            labelView.setTranslationY(getIndicatorContainer().getHeight()
                                    - indeterminateAction.triggerPoint);
                        } else {
                            labelView.setTranslationY(0);
                        }
                        // Switches to the release text once the pull reaches triggerPoint.
                        if (getCurrentState() == trackingState) {
                            labelView.setText(indeterminateAction.labels[1]);
                        }
                    }
                }
            }
        }
        if (hasSimpleAction() && getCurrentAction() != null) {
            if (getCurrentAction() instanceof SimpleAction) {
                // Hidden below enterPoint; the show-and-animate branch runs only when the view was
                // GONE, so the animation plays once for each crossing.
                if (getIndicatorContainer().getHeight() < getCurrentAction().enterPoint) {
                    getSimpleActionView().setVisibility(View.GONE);
                } else if (getIndicatorContainer().getHeight() >= getCurrentAction().enterPoint) {
                    if (getSimpleActionView().getVisibility() == View.GONE) {
                        getSimpleActionView().setVisibility(View.VISIBLE);
                        startAnimation(getSimpleActionView());
                    }
                }
            }
        }
        if (hasSimpleAction() && getCurrentAction() != null
                && getSimpleActionView().getVisibility() == View.VISIBLE) {
            // Shifts the simple view by -t on every scroll callback, opposite to the current
            // scroll value t.
            getSimpleActionView().offsetTopAndBottom(-t);
        }
    }

}
