package miuix.internal.log.message;

/**
 * Stand-in for miuix's log Message (outside SDK, not served by any registry): a log entry that
 * writes its own text.
 */
public interface Message {
    void format(StringBuilder builder);

    /**
     * Null when the entry carries no throwable.
     */
    Throwable getThrowable();
}
