// Stand-in for the account SDK's IOUtils (outside SDK, not served by any registry).
package com.xiaomi.accountsdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored: closing quietly
            }
        }
    }
}
