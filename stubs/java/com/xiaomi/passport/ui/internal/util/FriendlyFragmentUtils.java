// Stand-in for the passport SDK's FriendlyFragmentUtils (outside SDK, not served by any
// registry).
package com.xiaomi.passport.ui.internal.util;

import android.app.Fragment;
import android.app.FragmentManager;

public class FriendlyFragmentUtils {

    /**
     * Adds the fragment to the container; the commit is allowed after the state was saved, when
     * it would otherwise throw.
     */
    public static void addFragment(FragmentManager manager, int containerId, Fragment fragment) {
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }
}
