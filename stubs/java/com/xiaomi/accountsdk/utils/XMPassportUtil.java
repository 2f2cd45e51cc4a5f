// Stand-in for the account SDK's XMPassportUtil (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.utils;

public class XMPassportUtil {

    /**
     * The URL as it is opened in the account pages; this stand-in has no client parameters to
     * add, so it is returned unchanged.
     */
    public static String prepareUrl(String url) {
        return url;
    }
}
