/*
 * An abstract base type with no members, extended by two subclasses.
 */
package com.miui.support.usage;

public abstract class PkgUsageStatsCompat {
}
