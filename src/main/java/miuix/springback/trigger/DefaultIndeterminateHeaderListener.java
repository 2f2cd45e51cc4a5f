/*
 * Drives DefaultTrigger's pull-down header views for the indeterminate action. onEnter shows the
 * header and label with the pull text and keeps the spinner hidden. startIndeterminate shows the
 * spinner with the refreshing text and restores its full size and opacity. onActivated hides the
 * simple action view so that only the header indicator is visible. The remaining callbacks do
 * nothing.
 */
package miuix.springback.trigger;

import android.view.View;

class DefaultIndeterminateHeaderListener implements
        BaseTrigger.IndeterminateAction.OnIndeterminateActionViewListener {
    /**
     * Must be set before any callback, since every non-empty callback reads its views.
     */
    DefaultTrigger owner;

    @Override
    public void onEnter(int targetPoint) {
        // The spinner stays hidden while the user is still pulling, and only startIndeterminate
        // reveals it.
        owner.progressBar.setVisibility(View.GONE);
        owner.headerView.setVisibility(View.VISIBLE);
        owner.labelView.setVisibility(View.VISIBLE);
        BaseTrigger.IndeterminateAction indeterminateAction = owner.getIndeterminateAction();
        if (indeterminateAction != null) {
            owner.labelView.setText(indeterminateAction.labels[0]);
        }
    }

    @Override
    public void startIndeterminate(int targetPoint) {
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.headerView.setVisibility(View.VISIBLE);
        owner.labelView.setVisibility(View.VISIBLE);
        BaseTrigger.IndeterminateAction indeterminateAction = owner.getIndeterminateAction();
        if (indeterminateAction != null) {
            owner.labelView.setText(indeterminateAction.labels[2]);
        }
        if (owner.progressBar.getVisibility() == View.VISIBLE) {
            // Undoes the scaling and fading that onTargetScrolled applies to the spinner in
            // proportion to the pull distance.
            owner.progressBar.setAlpha(1);
            owner.progressBar.setScaleX(1);
            owner.progressBar.setScaleY(1);
        }
    }

    @Override
    public void onFinish(int targetPoint) {
    }

    @Override
    public void onExit(int targetPoint) {
    }

    @Override
    public void onActivated(int targetPoint) {
        owner.headerView.setVisibility(View.VISIBLE);
        owner.labelView.setVisibility(View.VISIBLE);
        // The reverse of DefaultOperatorHeaderListener.onActivated, which hides the header and
        // label in favour of the simple action view.
        if (owner.hasSimpleAction()) {
            owner.getSimpleActionView().setVisibility(View.GONE);
        }
    }

    @Override
    public float getCustomOffset() {
        return -1;
    }

    @Override
    public void onInit(int targetPoint) {
    }

    @Override
    public void onReset(int targetPoint) {
    }

    @Override
    public void onStart(int targetPoint) {
    }

    @Override
    public void onProgress(int targetPoint) {
    }
}
