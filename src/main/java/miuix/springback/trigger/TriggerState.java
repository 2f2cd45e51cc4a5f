/*
 * Base class for trigger states: the offset hooks do nothing, and isActive returns false unless a
 * subclass overrides it.
 */
package miuix.springback.trigger;

/**
 * The TriggerState base class
 */
public abstract class TriggerState {

    void onOffsetChanged(int canScrollDelta, int triggerDelta) {
    }

    void onOffsetSettled(int canScrollDelta, int scrollDelta) {
    }

    boolean isActive() {
        return false;
    }

}
