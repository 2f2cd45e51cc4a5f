package miuix.appcompat.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.WindowDecorActionBar;

/**
 * Stand-in for miuix's ActionBar (outside SDK, not served by any registry): a WindowDecorActionBar
 * over the same decor views as the one the activity's AppCompatDelegate keeps. The views hold the
 * title, options, custom view and tabs, so both bars show the same state.
 */
public class ActionBar extends WindowDecorActionBar {

    public ActionBar(Activity activity) {
        super(activity, false);
    }

    /**
     * Puts the view at the end of the bar, as a custom view.
     */
    public void setEndView(View view) {
        setCustomView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        setDisplayShowCustomEnabled(true);
    }

    /**
     * The androidx bar has only the collapsed (small) title, so every state shows as collapsed.
     */
    public void setExpandState(int state) {
    }

    /**
     * The androidx bar never resizes between an expanded and a collapsed title.
     */
    public void setResizable(boolean resizable) {
    }
}
