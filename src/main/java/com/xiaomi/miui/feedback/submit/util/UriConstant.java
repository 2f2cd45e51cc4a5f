/*
 * Declares empty nested interfaces only; they hold no constants.
 */
package com.xiaomi.miui.feedback.submit.util;

public class UriConstant {

    public interface FeedbackUrl {

        interface UserAgreement {
        }
    }
}
