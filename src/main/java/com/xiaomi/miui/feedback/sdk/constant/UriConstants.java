/*
 * Declares two empty nested interfaces, Scheme and Path, and nothing else.
 */
package com.xiaomi.miui.feedback.sdk.constant;

public class UriConstants {
    public interface Scheme {
    }

    public interface Path {
    }
}
