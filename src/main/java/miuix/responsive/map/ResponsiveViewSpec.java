/*
 * Pairs a view with a supported mode or mode range and shows or hides that view for a screen mode.
 */
package miuix.responsive.map;

import android.view.View;

public class ResponsiveViewSpec {
    private int mode;
    private int minMode;
    private int maxMode;

    private View view;

    public ResponsiveViewSpec(int supportMode) {
        mode = supportMode;
    }

    public ResponsiveViewSpec(int supportMinMode, int supportMaxMode) {
        mode = supportMinMode;
        minMode = supportMinMode;
        maxMode = supportMaxMode;
    }

    public void applyVisibility(int screenMode) {
        // Only the low three bits count: for 32770 targetMode is 2, so the view is VISIBLE when
        // minMode is 0 or 1 and GONE otherwise. maxMode is not read here, and setView must have
        // been called first.
        int targetMode = screenMode & 7;
        view.setVisibility(minMode < targetMode ? View.VISIBLE : View.GONE);
    }

    public View getView() {
        return view;
    }

    public int getMode() {
        return mode;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setMaxMode(int maxMode) {
        this.maxMode = maxMode;
    }

    public int getMaxMode() {
        return maxMode;
    }
}
