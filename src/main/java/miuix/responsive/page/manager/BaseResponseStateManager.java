/*
 * Holds the last screen mode for a page and pushes it to the page's IResponsive. On each
 * configuration change or refresh, afterConfigurationChanged runs the subclass hook, re-reads the
 * mode from the ResponsiveStateManager singleton for getContext(), and then calls
 * onResponsiveChanged with the configuration, the mode and a multi-window flag. refresh sends the
 * context's current configuration through that same path. screenMode is the only state kept
 * between calls.
 */
package miuix.responsive.page.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import miuix.responsive.interfaces.IResponsive;
import miuix.responsive.map.ResponsiveStateManager;

/**
 * Keeps a page's screen mode and tells its IResponsive after each configuration change or
 * refresh. Subclasses name the context whose stored mode is read and may recompute that mode in
 * onConfigurationChanged before it is read.
 */
public abstract class BaseResponseStateManager {
    /**
     * Called on every notify without a null check, so it must be set for the whole lifetime of the
     * manager.
     */
    protected IResponsive<?> responsive;
    /** 32775 (full screen) until a subclass reads the stored mode. */
    protected int screenMode = 32775;

    public BaseResponseStateManager(IResponsive<?> responsive) {
        this.responsive = responsive;
    }

    protected abstract Context getContext();

    /**
     * When a subclass returns false, afterConfigurationChanged and refresh do nothing, and
     * screenMode keeps its last value.
     */
    protected boolean isResponsiveEnabled() {
        return true;
    }

    /**
     * Runs after a configuration change, before the stored mode is read again.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The page is told after every change, so nothing is kept from before it.
     */
    public void beforeConfigurationChanged(Configuration oldConfig) {
    }

    /**
     * Reads the stored mode again and tells the page, with the new configuration.
     */
    public void afterConfigurationChanged(Configuration newConfig) {
        if (!isResponsiveEnabled()) {
            return;
        }
        // The hook runs first so that any mode a subclass recomputes is already stored when
        // getState reads it.
        onConfigurationChanged(newConfig);
        screenMode = ResponsiveStateManager.getInstance().getState(getContext());
        notifyResponsive(newConfig);
    }

    /**
     * Does what a configuration change does, with the current configuration.
     */
    public void refresh() {
        Context context = getContext();
        // With no context there is nothing to read, so the refresh is skipped and the page is not
        // told.
        if (context != null) {
            afterConfigurationChanged(context.getResources().getConfiguration());
        }
    }

    private void notifyResponsive(Configuration config) {
        Context context = getContext();
        // A context that is not an Activity always reports false for multi-window.
        boolean inMultiWindow = context instanceof Activity && ((Activity) context).isInMultiWindowMode();
        responsive.onResponsiveChanged(config, screenMode, inMultiWindow);
    }

    /**
     * The base holds nothing to free; the activity manager drops its store entry here.
     */
    protected void release() {
    }
}
