package miuix.internal.log;

/**
 * Stand-in for miuix's log Level (outside SDK, not served by any registry): severities in rising
 * order.
 */
public enum Level {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    FATAL
}
