// Stand-in for the phone-number SDK's PhoneUtil (outside SDK, not served by any registry): SIM
// facts from the framework's SubscriptionManager.
package com.xiaomi.phonenum.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public class PhoneUtil {
    private final Context context;

    PhoneUtil(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The subscription id of the active SIM in the slot, -1 for an empty slot. Needs
     * READ_PHONE_STATE.
     */
    @SuppressLint("MissingPermission")
    public int getSubIdForSlotIndex(int slotIndex) {
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        SubscriptionInfo info = manager == null ? null : manager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        return info == null ? -1 : info.getSubscriptionId();
    }
}
