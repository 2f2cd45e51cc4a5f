package miuix.appcompat.app;

/**
 * Stand-in for miuix's AppCompatActivity (outside SDK, not served by any registry): an androidx
 * AppCompatActivity that hands out its window action bar as a miuix ActionBar.
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar actionBar;

    /**
     * Null when the activity's theme has no action bar.
     */
    public ActionBar getActionBarCompat() {
        if (actionBar == null && getSupportActionBar() != null) {
            actionBar = new ActionBar(this);
        }
        return actionBar;
    }

    /**
     * Shows the home (up) button; its clicks reach onOptionsItemSelected as android.R.id.home.
     */
    public void setActionBarHomeEnabled(boolean enabled) {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * The androidx action bar already opens the options menu from its overflow button, as the
     * immersion menu does; enabling it rebuilds the menu so it shows at once.
     */
    public void setImmersionMenuEnabled(boolean enabled) {
        // False changes nothing in this stub, so the overflow menu stays as it is; in miuix, false
        // turns the immersion menu off.
        if (enabled) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Finishes at once; a floating-window helper calls it when its close animation is over. This
     * stand-in's finish has no animation of its own, so both finish alike.
     */
    public void realFinish() {
        super.finish();
    }
}
