// Stand-in for the account SDK's SystemPropertiesReflection (outside SDK, not served by any
// registry): reads system properties through the hidden android.os.SystemProperties.
package com.xiaomi.accountsdk.utils;

import java.lang.reflect.InvocationTargetException;

public class SystemPropertiesReflection {

    public static int getInt(String key, int defaultValue)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return (Integer) Class.forName("android.os.SystemProperties")
                .getMethod("getInt", String.class, int.class).invoke(null, key, defaultValue);
    }
}
