// Stand-in for the account SDK's ReachLimitException (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.account.exception;

public class ReachLimitException extends Exception {
    public ReachLimitException(String message) {
        super(message);
    }
}
