/*
 * Activity base that creates a ResponsiveActivityStateManager for itself in onCreate and brackets
 * every configuration change with that manager's before and after calls. Subclasses override
 * onResponsiveChanged to react, and may return true from isRefreshEnabled to post a refresh to the
 * decor view. The manager is cleared in onDestroy.
 */
package miuix.responsive.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import miuix.appcompat.app.AppCompatActivity;
import miuix.responsive.interfaces.IResponsive;
import miuix.responsive.page.manager.ResponsiveActivityStateManager;

public class ResponsiveActivity extends AppCompatActivity implements IResponsive<Activity> {
    private ResponsiveActivityStateManager stateManager;

    @Override
    public void onResponsiveChanged(Configuration newConfig, int screenMode, boolean isInMultiWindow) {

    }

    /**
     * Guarded because the posted refresh can run after onDestroy has set the manager to null.
     */
    private void refreshState() {
        if (stateManager != null) {
            stateManager.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The calls bracket super; the page is told in afterConfigurationChanged, once the new
        // configuration is applied.
        stateManager.beforeConfigurationChanged(getResources().getConfiguration());
        super.onConfigurationChanged(newConfig);
        stateManager.afterConfigurationChanged(newConfig);
    }

    @Override
    public Activity getTarget() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any configuration change, since onConfigurationChanged dereferences it
        // without a null check.
        stateManager = new ResponsiveActivityStateManager(this);

        if (isRefreshEnabled()) {
            getWindow().getDecorView().post(() -> refreshState());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateManager = null;
    }

    protected boolean isRefreshEnabled() {
        return false;
    }
}
