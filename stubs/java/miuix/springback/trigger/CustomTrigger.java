package miuix.springback.trigger;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import miuix.springback.view.SpringBackLayout;

/**
 * Stand-in for miuix's CustomTrigger (outside SDK, not served by any registry): the trigger a
 * SpringBackLayout drives through its states as the user pulls. The SpringBackLayout stand-in is
 * a plain FrameLayout that drives nothing, so the trigger stays idle: no current action, no
 * indicator views.
 */
public abstract class CustomTrigger extends BaseTrigger {
    private final TriggerState idleState = new TriggerState() {
    };
    /** The user is pulling. */
    protected final TriggerState trackingState = new TriggerState() {
    };
    /** The action ran and its result shows. */
    protected final TriggerState actionCompleteState = new TriggerState() {
    };
    /** Bottom of the simple action view within the indicator container. */
    protected int simpleActionBottom;

    private TriggerState currentState = idleState;
    private Action currentAction;
    private ViewGroup indicatorContainer;
    private ViewGroup upIndicatorContainer;
    private View simpleActionView;

    public boolean hasSimpleAction() {
        return hasAction(SimpleAction.class);
    }

    public boolean hasIndeterminateAction() {
        return hasAction(IndeterminateAction.class);
    }

    public boolean hasIndeterminateUpAction() {
        return hasAction(IndeterminateUpAction.class);
    }

    private boolean hasAction(Class<? extends Action> type) {
        List<Action> actions = getActions();
        if (actions != null) {
            for (Action action : actions) {
                if (type.isInstance(action)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Action getCurrentAction() {
        return currentAction;
    }

    public TriggerState getCurrentState() {
        return currentState;
    }

    /**
     * The view above the content that grows as the user pulls down.
     */
    public ViewGroup getIndicatorContainer() {
        return indicatorContainer;
    }

    /**
     * The view below the content that grows as the user pulls up.
     */
    public ViewGroup getUpIndicatorContainer() {
        return upIndicatorContainer;
    }

    public View getSimpleActionView() {
        return simpleActionView;
    }

    public void onTargetLayout(View target, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
    }

    public void onTargetScrolled(SpringBackLayout target, int left, int top, int oldTop) {
    }

    public interface OnIndeterminateActionDataListener {
    }

    public interface OnIndeterminateUpActionDataListener {
    }
}
