/*
 * Shows the trigger's simple action view and plays its drop-in animation. onActivated also hides
 * the indeterminate header and label, so the two indicators never overlap. The other callbacks do
 * nothing.
 */
package miuix.springback.trigger;

import android.view.View;

class DefaultOperatorHeaderListener implements BaseTrigger.SimpleAction.OnSimpleActionViewListener {

    DefaultTrigger owner;

    @Override
    public void onEnter(int targetPoint) {
        owner.getSimpleActionView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivated(int targetPoint) {
        // startAnimation also sets the view to VISIBLE before animating it.
        owner.startAnimation(owner.getSimpleActionView());
        if (owner.hasIndeterminateAction()) {
            owner.headerView.setVisibility(View.GONE);
            owner.labelView.setVisibility(View.GONE);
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
    public void onExit(int targetPoint) {
    }

    @Override
    public void onProgress(int targetPoint) {
    }

    @Override
    public void onTrigger(int targetPoint) {
    }

    @Override
    public void onStart(int targetPoint) {
    }

    @Override
    public void onFinish(int targetPoint) {
    }

    @Override
    public void onReset(int targetPoint) {
    }
}
