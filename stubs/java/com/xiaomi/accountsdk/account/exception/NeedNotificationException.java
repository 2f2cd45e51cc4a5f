// Stand-in for the account SDK's NeedNotificationException (outside SDK, not served by any
// registry): the server wants the user to read the page at notificationUrl first.
package com.xiaomi.accountsdk.account.exception;

public class NeedNotificationException extends Exception {
    private final String notificationUrl;

    public NeedNotificationException(String notificationUrl) {
        super("need notification: " + notificationUrl);
        this.notificationUrl = notificationUrl;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }
}
