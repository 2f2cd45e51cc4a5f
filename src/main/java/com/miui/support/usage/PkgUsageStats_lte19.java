/*
 * A subtype of PkgUsageStatsCompat whose only content is a comparator ordering map entries by
 * their Long values.
 */
package com.miui.support.usage;

import java.util.Comparator;
import java.util.Map;

public class PkgUsageStats_lte19 extends PkgUsageStatsCompat {

    /**
     * Sorts largest value first: for values 9 and 4 it returns -1, so 9 comes before 4; equal
     * values give 0.
     */
    private static final Comparator<Map.Entry<String, Long>> valueDescending
            = new Comparator<Map.Entry<String, Long>>() {
        @Override
        public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
            if (o1.getValue() > o2.getValue()) {
                return -1;
            } else if (o1.getValue().longValue() < o2.getValue().longValue()) {
                return 1;
            }
            return 0;
        }
    };

}
