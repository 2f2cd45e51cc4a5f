// Stand-in for the market update SDK's AppGlobal (outside SDK, not served by any registry): the
// application the SDK runs in.
package com.xiaomi.market.sdk;

import android.content.Context;

public class AppGlobal {

    /**
     * The running application, taken from the framework's ActivityThread; null outside an app
     * process.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
