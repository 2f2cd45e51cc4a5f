package miuix.internal.log.appender;

/**
 * Stand-in for miuix's log FileManager (outside SDK, not served by any registry): where a file
 * log's lines go.
 */
public interface FileManager {
    void write(String line);

    void close();
}
