/*
 * Namespace holding only an empty FeedbackSubmitStatus interface; it declares no constants.
 */
package com.xiaomi.miui.feedback.submit.provider;

public class FeedbackDBConstants {

    public interface FeedbackSubmitStatus {
    }


}
