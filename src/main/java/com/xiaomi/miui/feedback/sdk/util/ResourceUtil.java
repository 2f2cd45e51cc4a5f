/*
 * Declares an empty class with no members.
 */
package com.xiaomi.miui.feedback.sdk.util;

public class ResourceUtil {
}
