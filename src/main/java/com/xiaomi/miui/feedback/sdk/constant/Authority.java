/*
 * Declares an empty public class with no fields or methods.
 */
package com.xiaomi.miui.feedback.sdk.constant;

public class Authority {
}
