/*
 * Wraps one subscription object reached by reflection, with the class chosen by
 * BaseConstants.cloudServiceInstalled.
 */
package com.xiaomi.miui.feedback.submit.reflect.miui.telephony;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.reflect.ReflectClass;

public class SubscriptionInfo extends ReflectClass {

    SubscriptionInfo(Object instance) {
        super(BaseConstants.cloudServiceInstalled ? forName("miui.telephony.SubscriptionInfo") : forName("android.telephony.SubscriptionInfo"),
                instance);
    }

    /**
     * The same flag picks the method: getDisplayNumber on the miui class and getNumber on the
     * android class, both called with no arguments.
     */
    public String getNumber() {
        if (BaseConstants.cloudServiceInstalled) {
            return invokeForType(instance, String.class, "getDisplayNumber", null, new Object[0]);
        } else {
            return invokeForType(instance, String.class, "getNumber", null, new Object[0]);
        }
    }
}
