/*
 * Forwards log records to Android Logcat, mapping each Level to the matching android.util.Log call
 * and passing the throwable when there is one. The time and the logger tag are ignored; only
 * subTag becomes the Logcat tag. Structured messages are rendered into a per-thread StringBuilder
 * that is reused between records, then sent through the plain append path.
 */
package miuix.internal.log.appender;

import android.util.Log;

import miuix.internal.log.Level;
import miuix.internal.log.message.Message;

/**
 * 输出到 Logcat
 * @see Appender
 */
public class LogcatAppender implements Appender {
    /**
     * One builder per thread so concurrent appendMessage calls never write into the same buffer.
     */
    private ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    @Override
    public void append(String tag, String subTag, long timeMillis, Level level, String message, Throwable tr) {
        // A level with no case below produces no output.
        switch (level) {
            case VERBOSE:
                if (tr == null) {
                    Log.v(subTag, message);
                } else {
                    Log.v(subTag, message, tr);
                }
                break;

            case DEBUG:
                if (tr == null) {
                    Log.d(subTag, message);
                } else {
                    Log.d(subTag, message, tr);
                }
                break;

            case INFO:
                if (tr == null) {
                    Log.i(subTag, message);
                } else {
                    Log.i(subTag, message, tr);
                }
                break;

            case WARNING:
                if (tr == null) {
                    Log.w(subTag, message);
                } else {
                    Log.w(subTag, message, tr);
                }
                break;

            case ERROR:
                if (tr == null) {
                    Log.e(subTag, message);
                } else {
                    Log.e(subTag, message, tr);
                }
                break;

            // FATAL goes to Log.wtf, Logcat's most severe call.
            case FATAL:
                if (tr == null) {
                    Log.wtf(subTag, message);
                } else {
                    Log.wtf(subTag, message, tr);
                }
                break;
        }
    }

    @Override
    public void appendMessage(String tag, String subTag, long timeMillis, Level level, Message message) {
        StringBuilder builder = builders.get();
        // Clears the text left by the previous record on this thread before formatting this one.
        builder.setLength(0);
        message.format(builder);
        // The message's own throwable is passed on, so the stack trace reaches Logcat as in a
        // plain append.
        append(tag, subTag, timeMillis, level, builder.toString(), message.getThrowable());
        // 避免线程缓存的 StringBuilder 长期占用过大内存
        if (builder.length() > 8192) {
            // Example: after a 20000-character record, capacity is cut back to 8192; after a
            // 5000-character one the buffer stays as it is.
            builder.setLength(8192);
            builder.trimToSize();
        }
    }
}
