// Stand-in for the account SDK's HttpMethod (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.request.log;

public enum HttpMethod {
    GET
}
