package miuix.responsive.page;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import miuix.appcompat.app.Fragment;
import miuix.responsive.interfaces.IResponsive;
import miuix.responsive.page.manager.ResponsiveFragmentStateManager;

/**
 * Fragment base whose state manager is created in onCreate and cleared in onDestroy.
 */
public class ResponsiveFragment extends Fragment implements IResponsive<Fragment> {
    private ResponsiveFragmentStateManager stateManager;

    @Override
    public void onResponsiveChanged(Configuration newConfig, int screenMode, boolean isInMultiWindow) {
    }

    private void refreshState() {
        // A posted refresh can arrive after onDestroy has set the manager to null.
        if (stateManager != null) {
            stateManager.refresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateManager = new ResponsiveFragmentStateManager(this);

        if (isRefreshEnabled()) {
            // Queued for later and only used when a subclass enables it.
            requireActivity().getWindow().getDecorView().post(() -> refreshState());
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
    public void onDestroy() {
        super.onDestroy();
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
