/*
 * Contract for a log sink: plain text with an optional throwable arrives through append, a
 * structured Message through appendMessage.
 */
package miuix.internal.log.appender;

import miuix.internal.log.Level;
import miuix.internal.log.message.Message;

/**
 * 日志输出器
 */
public interface Appender {
    void append(String tag, String subTag, long timeMillis, Level level, String message, Throwable tr);
    void appendMessage(String tag, String subTag, long timeMillis, Level level, Message message);
}
