/*
 * Holds one current mode value and keeps the prior one on each update; a new state starts at
 * 32775.
 */
package miuix.responsive.map;

public class ResponsiveState {
    private volatile int previousState;
    private volatile int currentState;

    public ResponsiveState() {
        setState(32775);
    }

    public void setState(int newState) {
        previousState = currentState;
        currentState = newState;
    }

    public int getState() {
        return currentState;
    }
}
