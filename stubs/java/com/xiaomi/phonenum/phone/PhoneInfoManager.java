// Stand-in for the phone-number SDK's PhoneInfoManager (outside SDK, not served by any registry).
package com.xiaomi.phonenum.phone;

import android.content.Context;

public class PhoneInfoManager {

    public static PhoneUtil getPhoneUtil(Context context) {
        return new PhoneUtil(context.getApplicationContext());
    }
}
