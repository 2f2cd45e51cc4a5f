/*
 * Process-wide singleton that keeps one ResponsiveState per Context in a static concurrent map,
 * keyed by the context's hashCode and shared by all callers. ScreenModeHelper writes a mode
 * through setState, page state managers read it with getState, and the activity manager drops it
 * with removeState on release.
 */
package miuix.responsive.map;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class ResponsiveStateManager {
    private static volatile ResponsiveStateManager instance;
    private static ConcurrentHashMap<Integer, ResponsiveState> states = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the volatile field lets other threads see the fully built instance.
     */
    public static ResponsiveStateManager getInstance() {
        if (instance == null) {
            synchronized (ResponsiveStateManager.class) {
                if (instance == null) {
                    instance = new ResponsiveStateManager();
                }
            }
        }

        return instance;
    }

    /**
     * Unlike setState and getState, this dereferences the context without a null check.
     */
    public void removeState(Context context) {
        states.remove(context.hashCode());
    }

    public void setState(Context context, int state) {
        if (context != null) {
            int hash = context.hashCode();
            ResponsiveState responsiveState = states.get(hash);
            if (responsiveState == null) {
                responsiveState = new ResponsiveState();
                states.put(hash, responsiveState);
            }

            responsiveState.setState(state);
        }
    }

    public int getState(Context context) {
        if (context == null) {
            // A null context reads as the default 32775 and creates no entry.
            return 32775;
        }

        int hash = context.hashCode();
        ResponsiveState responsiveState = states.get(hash);
        // Reading an unseen context stores a default entry, so later reads and writes for that
        // context share one object.
        if (responsiveState == null) {
            responsiveState = new ResponsiveState();
            states.put(hash, responsiveState);
        }

        return responsiveState.getState();
    }
}
