// Stand-in for the account SDK's InvalidVerifyCodeException (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.account.exception;

public class InvalidVerifyCodeException extends Exception {
    public InvalidVerifyCodeException(String message) {
        super(message);
    }
}
