/*
 * Writes log records to a file through a FileManager after a Formatter turns them into text. Both
 * append paths share write, which picks the Formatter overload by whether a plain message is
 * present. A Formatter and a FileManager must both be set first; until then each record is dropped
 * with an error in Logcat. Setting a different FileManager or calling close closes the current
 * one.
 */
package miuix.internal.log.appender;

import android.util.Log;

import miuix.internal.log.Level;
import miuix.internal.log.format.Formatter;
import miuix.internal.log.message.Message;

/**
 * 输出到文件
 * @see Appender
 */
public class FileAppender implements Appender {
    private Formatter formatter;
    private FileManager fileManager;

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    public void setFileManager(FileManager fileManager) {
        // Same instance: returning here keeps the manager in use from being closed.
        if (this.fileManager == fileManager) {
            return;
        }
        close();
        this.fileManager = fileManager;
    }

    @Override
    public void append(String tag, String subTag, long timeMillis, Level level, String message, Throwable tr) {
        write(tag, subTag, timeMillis, level, message, tr, null);
    }

    @Override
    public void appendMessage(String tag, String subTag, long timeMillis, Level level, Message message) {
        write(tag, subTag, timeMillis, level, null, null, message);
    }

    private void write(String tag, String subTag, long timeMillis, Level level, String message, Throwable tr, Message structuredMessage) {
        // Read into a local so the null check and the later use see the same instance.
        Formatter formatter = this.formatter;
        if (formatter == null) {
            Log.e("FileAppender", "Fail to append log for formatter is null");
            return;
        }
        FileManager fileManager = this.fileManager;
        if (fileManager == null) {
            Log.e("FileAppender", "Fail to append log for FileManager is null");
            return;
        }
        // A null plain message means the call came from appendMessage, so the structured overload
        // of format is used.
        if (message == null) {
            fileManager.write(formatter.format(tag, subTag, timeMillis, level, structuredMessage));
        } else {
            fileManager.write(formatter.format(tag, subTag, timeMillis, level, message, tr));
        }
    }

    public void close() {
        FileManager fileManager = this.fileManager;
        if (fileManager != null) {
            fileManager.close();
            // Cleared so later writes are dropped with an error instead of reaching a closed
            // manager, and a second close does nothing.
            this.fileManager = null;
        }
    }
}
