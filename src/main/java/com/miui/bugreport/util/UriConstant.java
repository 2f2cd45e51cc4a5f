/*
 * Holds only an empty nested interface, FeedbackUrl, with no members.
 */
package com.miui.bugreport.util;

public class UriConstant {

    public interface FeedbackUrl {
    }
}
