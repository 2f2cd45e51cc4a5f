// Stand-in for the passport SDK's PassportUI (outside SDK, not served by any registry): the
// sign-in providers by name and the SDK-wide switches.
package com.xiaomi.passport.ui.internal;

import java.util.HashMap;
import java.util.Map;

public class PassportUI {
    private static final Map<String, AuthProvider> PROVIDERS = new HashMap<>();
    private static volatile boolean debugMode;

    static {
        AuthProvider phoneSms = new PhoneSmsAuthProvider();
        PROVIDERS.put(phoneSms.getName(), phoneSms);
    }

    /**
     * Null when no provider goes by the name.
     */
    public static AuthProvider getProvider(String name) {
        return PROVIDERS.get(name);
    }

    /**
     * Reading the SIM's activator phone needs the system phone-number service, which the
     * stand-in does not reach, so it is always disabled.
     */
    public static boolean isActivatorPhoneDisabled() {
        return true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
