/*
 * A plain class with no fields or methods.
 */
package com.miui.support.usage;

public class UsageStats {
}
