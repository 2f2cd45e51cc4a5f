/*
 * Updates the owning DefaultTrigger's footer views when an upward indeterminate action is entered;
 * all other callbacks do nothing. On enter it shows the footer container. If the current up action
 * reports progress, it hides the footer view and spinner and shows one of two status labels.
 * Otherwise it shows the footer, spinner and label with the first label text.
 */
package miuix.springback.trigger;

import android.view.View;

class DefaultIndeterminateFooterListener
        implements BaseTrigger.IndeterminateUpAction.OnIndeterminateUpActionViewListener {
    /**
     * Must be set before any callback runs, because every callback dereferences it.
     */
    DefaultTrigger owner;

    @Override
    public float getCustomOffset() {
        return -1;
    }

    @Override
    public void onEnter(int targetPoint) {
        owner.container.setVisibility(View.VISIBLE);
        // Throws ClassCastException if the trigger's current action is not an up action.
        BaseTrigger.IndeterminateUpAction indeterminateUpAction = owner.getIndeterminateUpAction();
        if (indeterminateUpAction != null && indeterminateUpAction.isProgressing()) {
            owner.footerView.setVisibility(View.GONE);
            owner.upProgressBar.setVisibility(View.GONE);
            int progress = indeterminateUpAction.getProgress();
            // A progress of 1 or 2 shows labels[2], and 3 or more shows labels[3].
            if (progress < 3) {
                owner.upLabelView.setText(indeterminateUpAction.labels[2]);
            } else {
                owner.upLabelView.setText(indeterminateUpAction.labels[3]);
            }

        } else if (indeterminateUpAction != null) {
            owner.footerView.setVisibility(View.VISIBLE);
            owner.upProgressBar.setVisibility(View.VISIBLE);
            owner.upLabelView.setVisibility(View.VISIBLE);
            owner.upLabelView.setText(indeterminateUpAction.labels[0]);
        }
    }

    @Override
    public void onActivated(int targetPoint) {
    }

    @Override
    public void startIndeterminate(int targetPoint) {
    }

    @Override
    public void onFinish(int targetPoint) {
    }

    @Override
    public void onExit(int targetPoint) {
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
