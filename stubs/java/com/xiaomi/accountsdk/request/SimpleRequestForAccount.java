// Stand-in for the account SDK's SimpleRequestForAccount (outside SDK, not served by any
// registry): a SimpleRequest GET that also carries request headers.
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.Map;

public class SimpleRequestForAccount {

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, Map<String, String> headers, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return SimpleRequest.get(url, params, cookies, headers, readBody);
    }
}
