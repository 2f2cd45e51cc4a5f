// Stand-in for the account SDK's ParcelableAttackGuardian (outside SDK, not served by any
// registry): checks that an activity's intent extras can be read before the activity uses them.
package com.xiaomi.accountsdk.utils;

import android.app.Activity;
import android.content.Intent;

public class ParcelableAttackGuardian {
    private static final String TAG = "ParcelableAttackGuardian";

    /**
     * False when unparcelling the extras fails (a foreign or malformed Parcelable), true otherwise.
     */
    public boolean safeCheck(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return true;
        }
        try {
            intent.hasExtra("");
            return true;
        } catch (RuntimeException e) {
            AccountLog.error(TAG, "bad intent extras", e);
            return false;
        }
    }
}
