// Stand-in for miuix.util.Log (outside SDK, not served by any registry): a per-context logger
// facade that hands on to miuix's internal Logger, which writes to logcat through a
// LogcatAppender.
package miuix.util;

import android.content.Context;

import miuix.internal.log.Level;
import miuix.internal.log.Logger;
import miuix.internal.log.appender.LogcatAppender;

public class Log {
    private static final Facade FACADE = new Facade();

    public static Facade getLogger(Context context) {
        return FACADE;
    }

    public static class Facade {
        private final Logger logger = new Logger("miuix.util.Log");

        Facade() {
            logger.addAppender(new LogcatAppender());
        }

        /**
         * Logger takes a null text for a structured message, so null is written as "null".
         */
        private void log(Level level, String tag, String message, Throwable throwable) {
            logger.log(level, tag, String.valueOf(message), throwable);
        }

        public void info(String tag, String message) {
            log(Level.INFO, tag, message, null);
        }

        public void warning(String tag, String message) {
            log(Level.WARNING, tag, message, null);
        }

        public void debug(String tag, String message) {
            log(Level.DEBUG, tag, message, null);
        }

        public void verbose(String tag, String message) {
            log(Level.VERBOSE, tag, message, null);
        }

        public void error(String tag, String message) {
            log(Level.ERROR, tag, message, null);
        }

        public void info(String tag, String message, Throwable throwable) {
            log(Level.INFO, tag, message, throwable);
        }

        public void warning(String tag, String message, Throwable throwable) {
            log(Level.WARNING, tag, message, throwable);
        }

        public void debug(String tag, String message, Throwable throwable) {
            log(Level.DEBUG, tag, message, throwable);
        }

        public void verbose(String tag, String message, Throwable throwable) {
            log(Level.VERBOSE, tag, message, throwable);
        }

        public void error(String tag, String message, Throwable throwable) {
            log(Level.ERROR, tag, message, throwable);
        }
    }
}
