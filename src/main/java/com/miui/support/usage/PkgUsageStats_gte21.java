/*
 * A concrete subtype of PkgUsageStatsCompat that adds no members.
 */
package com.miui.support.usage;

public class PkgUsageStats_gte21 extends PkgUsageStatsCompat {
}
