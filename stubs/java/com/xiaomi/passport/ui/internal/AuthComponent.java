// Stand-in for the passport SDK's AuthComponent (outside SDK, not served by any registry): which
// activity opens the account pages for a caller. The account pages are not part of this app, so
// the calling activity itself gets the intent.
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.ComponentName;

public class AuthComponent {
    private final Activity activity;

    public AuthComponent(Activity activity) {
        this.activity = activity;
    }

    public ComponentName getComponentName() {
        return new ComponentName(activity, activity.getClass());
    }
}
