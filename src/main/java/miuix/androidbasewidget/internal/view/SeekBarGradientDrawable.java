/*
 * GradientDrawable whose ConstantState wraps another ConstantState. Copies are made by inflating a
 * drawable from the wrapped state and copying its intrinsic size, corner radius, shape and color.
 * createState is a factory hook that lets subclasses supply their own state type, so copies keep
 * the subclass. The drawable reports itself as stateful and turns each state change into a call to
 * onPressed or onUnpressed.
 */
package miuix.androidbasewidget.internal.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class SeekBarGradientDrawable extends GradientDrawable {
    private int intrinsicHeight;
    private int intrinsicWidth;

    protected static class SeekBarGradientState extends ConstantState {
        ConstantState constantState;

        public void setConstantState(ConstantState constantState) {
            this.constantState = constantState;
        }

        public boolean canApplyTheme() {
            return this.constantState.canApplyTheme();
        }

        public int getChangingConfigurations() {
            return this.constantState.getChangingConfigurations();
        }

        public Drawable newDrawable() {
            // With no wrapped state there is nothing to copy from, so all three newDrawable
            // overloads return null.
            if (this.constantState == null) {
                return null;
            }
            return createDrawable(null, null, this);
        }

        protected Drawable createDrawable(Resources res, Resources.Theme theme, SeekBarGradientState seekBarGradientState) {
            return new SeekBarGradientDrawable(res, theme, seekBarGradientState);
        }

        public Drawable newDrawable(Resources res) {
            if (this.constantState == null) {
                return null;
            }
            return createDrawable(res, null, this);
        }

        public Drawable newDrawable(Resources res, Resources.Theme theme) {
            if (this.constantState == null) {
                return null;
            }
            return createDrawable(res, theme, this);
        }
    }

    protected SeekBarGradientState createState() {
        return new SeekBarGradientState();
    }

    public SeekBarGradientDrawable() {
        // -1 is the Drawable convention for having no intrinsic size.
        this.intrinsicWidth = -1;
        this.intrinsicHeight = -1;
        this.constantState = createState();
        // Wraps the plain GradientDrawable state from super, because this class's own
        // getConstantState returns the wrapper.
        this.constantState.setConstantState(super.getConstantState());
    }

    protected SeekBarGradientState constantState;

    public ConstantState getConstantState() {
        return this.constantState;
    }

    public int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    public int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    public boolean isStateful() {
        // Always true, so the framework passes every state change to onStateChange.
        return true;
    }

    protected void onPressed() {
    }

    protected void onUnpressed() {
    }

    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        boolean isHandled = super.onStateChange(state);
        // Scans the whole array. For example, {state_enabled, state_pressed} counts as pressed.
        // Any state set without state_pressed calls onUnpressed, even if the press state itself
        // did not change.
        for (int stateEquel : state) {
            if (stateEquel == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        if (pressed) {
            onPressed();
        }
        if (!pressed) {
            onUnpressed();
        }
        return isHandled;
    }

    /**
     * Picks the newDrawable overload based on which of res and theme are non-null. It then stores
     * the new drawable's state both in the passed state and in a fresh state of this class.
     */
    public SeekBarGradientDrawable(Resources res, Resources.Theme theme, SeekBarGradientState state) {
        Drawable drawable;
        this.intrinsicWidth = -1;
        this.intrinsicHeight = -1;
        if (res == null) {
            drawable = state.constantState.newDrawable();
        } else if (theme == null) {
            drawable = state.constantState.newDrawable(res);
        } else {
            drawable = state.constantState.newDrawable(res, theme);
        }
        // This overwrites the wrapped state of the passed state object, not only the new
        // instance's.
        state.constantState = drawable.getConstantState();
        this.constantState = createState();
        this.constantState.setConstantState(state.constantState);
        this.intrinsicWidth = drawable.getIntrinsicWidth();
        this.intrinsicHeight = drawable.getIntrinsicHeight();
        // For a non-gradient drawable, only the intrinsic width and height are taken over.
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            setCornerRadius(gradientDrawable.getCornerRadius());
            setShape(gradientDrawable.getShape());
            setColor(gradientDrawable.getColor());
        }
    }
}
