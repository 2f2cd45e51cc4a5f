package miuix.animation.listener;

/**
 * Stand-in for miuix's TransitionListener (outside SDK, not served by any registry): hears how an
 * animation to a state ends; toTag is the state's tag.
 */
public class TransitionListener {

    public void onComplete(Object toTag) {
    }

    /**
     * Another animation replaced this one before it ended.
     */
    public void onCancel(Object toTag) {
    }
}
