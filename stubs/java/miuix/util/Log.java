// Stand-in for miuix.util.Log (outside SDK, not served by any registry): a per-context logger
// facade that hands on to android.util.Log.
package miuix.util;

import android.content.Context;

public class Log {
    private static final Facade FACADE = new Facade();

    public static Facade getLogger(Context context) {
        return FACADE;
    }

    public static class Facade {
        public void info(String tag, String message) {
            android.util.Log.i(tag, message);
        }

        public void warning(String tag, String message) {
            android.util.Log.w(tag, message);
        }

        public void debug(String tag, String message) {
            android.util.Log.d(tag, message);
        }

        public void verbose(String tag, String message) {
            android.util.Log.v(tag, message);
        }

        public void error(String tag, String message) {
            android.util.Log.e(tag, message);
        }

        public void info(String tag, String message, Throwable throwable) {
            android.util.Log.i(tag, message, throwable);
        }

        public void warning(String tag, String message, Throwable throwable) {
            android.util.Log.w(tag, message, throwable);
        }

        public void debug(String tag, String message, Throwable throwable) {
            android.util.Log.d(tag, message, throwable);
        }

        public void verbose(String tag, String message, Throwable throwable) {
            android.util.Log.v(tag, message, throwable);
        }

        public void error(String tag, String message, Throwable throwable) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
