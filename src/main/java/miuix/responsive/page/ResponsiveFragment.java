package miuix.responsive.page;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import miuix.appcompat.app.Fragment;
import miuix.responsive.interfaces.IResponsive;
import miuix.responsive.page.manager.ResponsiveFragmentStateManager;

/**
 * Fragment base whose state manager is created in c and cleared in na.
 */
public class ResponsiveFragment extends Fragment implements IResponsive<Fragment> {
    private ResponsiveFragmentStateManager stateManager;

    @Override
    public void onResponsiveChanged(Configuration newConfig, int screenMode, boolean isInMultiWindow) {
    }

    private void refreshState() {
        // A posted refresh can arrive after na has set the manager to null.
        if (stateManager != null) {
            stateManager.refresh();
        }
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);
        stateManager = new ResponsiveFragmentStateManager(this);

        if (isRefreshEnabled()) {
            // Queued for later and only used when a subclass enables it.
            r().getWindow().getDecorView().post(() -> refreshState());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is read before the super call, so afterConfigurationChanged sees the
        // change relative to it.
        stateManager.beforeConfigurationChanged(R().getConfiguration());
        super.onConfigurationChanged(newConfig);
        stateManager.afterConfigurationChanged(newConfig);
    }

    @Override
    public void na() {
        super.na();
        stateManager = null;
    }

    @Override
    public Fragment getTarget() {
        return this;
    }

    protected boolean isRefreshEnabled() {
        return false;
    }
}
