// Stand-in for the account SDK's URLs (outside SDK, not served by any registry): the address of
// the account server. That server is not part of this build, so the address is a reserved
// ".invalid" name: requests to it fail the way an unreachable server does, as the other account
// stand-ins do.
package com.xiaomi.accountsdk.account;

public class URLs {
    public static final String ACCOUNT_BASE_URL = "https://account.invalid";
}
