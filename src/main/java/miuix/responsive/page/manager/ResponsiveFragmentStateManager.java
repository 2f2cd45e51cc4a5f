/*
 * Fragment-side state manager that reads the mode already stored for the fragment's context,
 * without measuring the screen itself.
 */
package miuix.responsive.page.manager;

import android.content.Context;

import miuix.appcompat.app.Fragment;
import miuix.responsive.interfaces.IResponsive;
import miuix.responsive.map.ResponsiveStateManager;

public class ResponsiveFragmentStateManager extends BaseResponseStateManager {

    public ResponsiveFragmentStateManager(IResponsive iResponsive) {
        super(iResponsive);

        // Yields the default 32775 if the fragment has no context yet.
        screenMode = ResponsiveStateManager.getInstance().getState(getContext());
    }

    private Fragment getFragment() {
        return (Fragment) responsive.getTarget();
    }

    @Override
    protected Context getContext() {
        return getFragment().getContext();
    }

    @Override
    protected void release() {
        super.release();
    }
}
