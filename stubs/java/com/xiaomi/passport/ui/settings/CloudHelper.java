// Stand-in for the passport SDK's CloudHelper (outside SDK, not served by any registry). The
// passport server cannot be had here, so a query fails the way an unreachable server does.
package com.xiaomi.passport.ui.settings;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;

import java.io.IOException;

public class CloudHelper {

    /**
     * The country code the server assigns to the phone number.
     */
    public static String getCountryCode(String phone)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        throw new IOException("passport server is not reachable");
    }
}
