package miuix.core.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for miuix's IOUtils (outside SDK, not served by any registry).
 */
public class IOUtils {
    /**
     * Closes the stream, ignoring null and any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing to do for a stream that fails to close.
        }
    }
}
