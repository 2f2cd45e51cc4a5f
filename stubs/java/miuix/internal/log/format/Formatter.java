package miuix.internal.log.format;

import miuix.internal.log.Level;
import miuix.internal.log.message.Message;

/**
 * Stand-in for miuix's log Formatter (outside SDK, not served by any registry): the line a file
 * log stores for an entry.
 */
public interface Formatter {
    String format(String tag, String subTag, long timeMillis, Level level, String message, Throwable throwable);

    String format(String tag, String subTag, long timeMillis, Level level, Message message);
}
