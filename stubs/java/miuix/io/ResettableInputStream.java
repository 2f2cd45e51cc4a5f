package miuix.io;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Stand-in for miuix's ResettableInputStream (outside SDK, not served by any registry): a file
 * stream that reset() opens again from the start, also after close().
 */
public class ResettableInputStream extends FilterInputStream {
    private final String path;

    public ResettableInputStream(String path) throws IOException {
        super(new FileInputStream(path));
        this.path = path;
    }

    @Override
    public synchronized void reset() throws IOException {
        in.close();
        in = new FileInputStream(path);
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
