// Stand-in for the vendor device-id service client (outside SDK, not served by any registry). The
// vendor's OAID service is part of the device and is absent on this phone, so it is not supported.
package com.miui.deviceid;

import android.content.Context;

public class IdentifierManager {
    public static boolean isSupported() {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }
}
