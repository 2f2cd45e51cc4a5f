/*
 * Wraps a subscription manager reached by reflection, picking the miui.telephony or
 * android.telephony class by BaseConstants.cloudServiceInstalled. It returns the subscriptions as
 * SubscriptionInfo wrappers.
 */
package com.xiaomi.miui.feedback.submit.reflect.miui.telephony;

import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.reflect.ReflectClass;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManager extends ReflectClass {

    private SubscriptionManager(Class<?> clazz, Object instance) {
        super(clazz, instance);
    }

    /**
     * The miui class is obtained through its static getDefault, and the android class through from
     * with the app context. Each call builds a new wrapper.
     */
    public static SubscriptionManager getInstance() {
        Class<?> clazz;
        Object instance;
        if (BaseConstants.cloudServiceInstalled) {
            clazz = forName("miui.telephony.SubscriptionManager");
            instance = invokeStatic(clazz, "getDefault");
        } else {
            clazz = forName("android.telephony.SubscriptionManager");
            instance = invokeStatic(clazz, "from", BaseConstants.appContext);
        }
        return new SubscriptionManager(clazz, instance);
    }

    public List<SubscriptionInfo> getSubscriptionInfoList() {
        List<SubscriptionInfo> infoList = new ArrayList<>();
        Object obj = invoke(instance, "getAllSubscriptionInfoList", null);
        // An empty list from getAllSubscriptionInfoList counts as no answer, so the active list is
        // tried next. When neither call returns a List, the result is an empty list, never null.
        if (obj != null && obj instanceof List && ((List<?>) obj).isEmpty()) {
            obj = null;
        }
        if (obj == null) {
            obj = invoke(instance, "getActiveSubscriptionInfoList", null);
        }
        if (obj != null && obj instanceof List) {
            for (Object subObj : (List<?>)obj) {
                infoList.add(new SubscriptionInfo(subObj));
            }
        }
        return infoList;
    }
}
