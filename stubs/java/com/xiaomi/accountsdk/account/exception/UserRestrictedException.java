// Stand-in for the account SDK's UserRestrictedException (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.account.exception;

public class UserRestrictedException extends Exception {
    public UserRestrictedException(String message) {
        super(message);
    }
}
