package miuix.core.util;

import java.util.ArrayDeque;

/**
 * Stand-in for miuix's Pools (outside SDK, not served by any registry): reusable objects.
 */
public class Pools {
    private static final StringBuilderPool STRING_BUILDER_POOL = new StringBuilderPool();

    public static StringBuilderPool getStringBuilderPool() {
        return STRING_BUILDER_POOL;
    }

    /**
     * Builders come back empty; a released builder is cleared and kept for the next acquire.
     */
    public static class StringBuilderPool {
        private static final int MAX_SIZE = 4;
        private final ArrayDeque<StringBuilder> free = new ArrayDeque<>();

        public synchronized StringBuilder acquire() {
            StringBuilder builder = free.poll();
            return builder != null ? builder : new StringBuilder();
        }

        public synchronized void release(StringBuilder builder) {
            builder.setLength(0);
            if (free.size() < MAX_SIZE) {
                free.push(builder);
            }
        }
    }
}
