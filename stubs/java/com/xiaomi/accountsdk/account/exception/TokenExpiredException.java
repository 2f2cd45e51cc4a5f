// Stand-in for the account SDK's TokenExpiredException (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.account.exception;

public class TokenExpiredException extends Exception {
    public TokenExpiredException(String message) {
        super(message);
    }
}
