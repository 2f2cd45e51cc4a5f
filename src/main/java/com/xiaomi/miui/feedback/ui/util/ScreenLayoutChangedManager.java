/*
 * An abstract configuration listener that reports the ResponsiveStateManager state once on
 * construction and again whenever the screen size changes. It keeps a copy of the last
 * configuration and compares each new one against it.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import miuix.responsive.map.ResponsiveStateManager;

public abstract class ScreenLayoutChangedManager implements ComponentCallbacks {
    private Context context;
    private Configuration lastConfiguration;

    /**
     * The constructor calls the abstract onScreenLayoutModeChanged. A subclass override therefore
     * runs before the subclass's own field initializers and constructor body.
     */
    public ScreenLayoutChangedManager(Context context) {
        this.context = context;
        saveConfiguration();
        refreshScreenLayout();
    }

    public abstract void onScreenLayoutModeChanged(int mode);

    public abstract void onScreenLayoutChanged();

    private void refreshScreenLayout() {
        onScreenLayoutModeChanged(ResponsiveStateManager.getInstance().getState(context));
    }

    private void saveConfiguration() {
        lastConfiguration = new Configuration(context.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (lastConfiguration != null) {
            // updateFrom copies the changed fields into lastConfiguration and returns a bitmask of
            // what changed. Only the screen-size bit triggers the callbacks: the mode callback
            // first, then onScreenLayoutChanged, then a fresh snapshot.
            int changedMask = lastConfiguration.updateFrom(newConfig);
            if ((changedMask & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
                refreshScreenLayout();
                onScreenLayoutChanged();
                saveConfiguration();
            }
        }
    }

    @Override
    public void onLowMemory() {
    }
}
