// Stand-in for the account SDK's RegisterUserInfo (outside SDK, not served by any registry): what
// the server knows of a phone number, by its register status.
package com.xiaomi.accountsdk.account.data;

public class RegisterUserInfo {
    public final RegisterStatus status;

    public RegisterUserInfo(RegisterStatus status) {
        this.status = status;
    }

    public enum RegisterStatus {
        STATUS_NOT_REGISTERED,
        STATUS_REGISTERED_NOT_RECYCLED
    }
}
