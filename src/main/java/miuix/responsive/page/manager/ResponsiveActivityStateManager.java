/*
 * Activity-side state manager. When responsive handling is enabled, it measures the screen mode
 * for the activity at construction and caches the stored result in screenMode. After each
 * configuration change it measures again into the shared per-context store. Release also drops the
 * activity's entry from that store.
 */
package miuix.responsive.page.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import miuix.responsive.helper.ScreenModeHelper;
import miuix.responsive.interfaces.IResponsive;
import miuix.responsive.map.ResponsiveStateManager;

public class ResponsiveActivityStateManager extends BaseResponseStateManager {
    public ResponsiveActivityStateManager(IResponsive iResponsive) {
        super(iResponsive);
        Activity activity = getActivity();

        if (isResponsiveEnabled()) {
            // The mode is written to the store first, so the read on the next line sees it.
            ScreenModeHelper.updateScreenMode(activity);
            screenMode = ResponsiveStateManager.getInstance().getState(activity);
        }
    }

    private Activity getActivity() {
        return (Activity) responsive.getTarget();
    }

    @Override
    protected Context getContext() {
        return getActivity();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        ScreenModeHelper.updateScreenMode(getActivity());
    }

    @Override
    public void release() {
        super.release();
        ResponsiveStateManager.getInstance().removeState(getActivity());
    }
}
