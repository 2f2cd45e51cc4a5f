package miuix.internal.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.StateListDrawable;

/**
 * Stand-in for miuix's TaggingDrawable (outside SDK, not served by any registry): a drawable
 * wrapper that adds tag states (e.g. first or last of a group) to the states the wrapped drawable
 * sees.
 */
public class TaggingDrawable extends DrawableWrapper {
    private int[] taggingState = new int[0];

    public TaggingDrawable(Drawable drawable) {
        super(drawable);
    }

    /**
     * Whether any state set of the drawable names one of the tag states.
     */
    public static boolean containsTagState(StateListDrawable drawable, int[] tagStates) {
        for (int i = 0; i < drawable.getStateCount(); i++) {
            for (int state : drawable.getStateSet(i)) {
                for (int tag : tagStates) {
                    if (state == tag) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setTaggingState(int[] taggingState) {
        this.taggingState = taggingState;
        onStateChange(getState());
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int[] merged = new int[state.length + taggingState.length];
        System.arraycopy(state, 0, merged, 0, state.length);
        System.arraycopy(taggingState, 0, merged, state.length, taggingState.length);
        boolean changed = getDrawable() != null && getDrawable().setState(merged);
        if (changed) {
            invalidateSelf();
        }
        return changed;
    }
}
