// Stand-in for the account SDK's InvalidPhoneNumException (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.account.exception;

public class InvalidPhoneNumException extends Exception {
    public InvalidPhoneNumException(String message) {
        super(message);
    }
}
