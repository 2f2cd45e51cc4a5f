// Stand-in for the account SDK's PassportInfo (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.account.data;

public class PassportInfo {
    private final String userId;
    private final String encryptedUserId;
    private final String serviceId;
    private final String serviceToken;
    private final String security;

    public PassportInfo(String userId, String encryptedUserId, String serviceId, String serviceToken, String security) {
        this.userId = userId;
        this.encryptedUserId = encryptedUserId;
        this.serviceId = serviceId;
        this.serviceToken = serviceToken;
        this.security = security;
    }

    public String getUserId() {
        return userId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }
}
