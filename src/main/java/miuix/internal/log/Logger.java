/*
 * Filters log calls by a minimum level and sends each accepted call to every registered appender,
 * with one timestamp shared by all of them. Both log and logMessage go through dispatch: a
 * non-null plain message selects append, otherwise appendMessage gets the structured message.
 */
package miuix.internal.log;

import java.util.concurrent.CopyOnWriteArrayList;

import miuix.internal.log.appender.Appender;
import miuix.internal.log.message.Message;

public class Logger {
    /**
     * 标识当前日志所属日志器
     */
    private String tag;
    /**
     * Minimum level accepted; the constructor sets it to VERBOSE.
     */
    private Level level;
    /**
     * 线程安全，遍历时可修改
     */
    private CopyOnWriteArrayList<Appender> appenders;

    public Logger(String tag) {
        this.tag = tag;
        level = Level.VERBOSE;
        appenders = new CopyOnWriteArrayList<Appender>();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void addAppender(Appender appender) {
        if (appender == null) {
            throw new IllegalArgumentException("Appender not allowed to be null");
        }
        // addIfAbsent compares with equals, so adding an equal appender twice keeps one copy and
        // it is called once per record.
        appenders.addIfAbsent(appender);
    }

    public void log(Level level, String tag, String message, Throwable throwable) {
        dispatch(level, tag, message, throwable, null);
    }

    public void logMessage(Level level, String tag, Message message) {
        dispatch(level, tag, null, null, message);
    }

    private void dispatch(Level level, String tag, String message, Throwable throwable, Message structuredMessage) {
        // Compares by enum order: a call whose level sorts before this logger's threshold returns
        // here and no appender sees it.
        if (level.compareTo(this.level) < 0) {
            return;
        }
        // Read once so every appender gets the same time for this record.
        long currentTimeMillis = System.currentTimeMillis();
        for (Appender appender : appenders) {
            // logMessage always passes a null string, so this branch carries structured messages;
            // the logger's own tag goes out as tag and the caller's tag as subTag.
            if (message == null) {
                appender.appendMessage(this.tag, tag, currentTimeMillis, level, structuredMessage);
            } else {
                appender.append(this.tag, tag, currentTimeMillis, level, message, throwable);
            }
        }
    }
}
