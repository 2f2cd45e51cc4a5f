/*
 * Declares no members; the class body is empty.
 */
package com.xiaomi.feedback.common.util;

public class MD5Utils {
}
