/*
 * Pairs a static date formatter held by a SoftReferenceSingleton with a per-instance builder for
 * log text.
 */
package miuix.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import miuix.core.util.SoftReferenceSingleton;

public class DropBoxLog {
    private static final SoftReferenceSingleton<SimpleDateFormat> dateFormatHolder
            = new SoftReferenceSingleton<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat createInstance(Object param) {
            // Locale.US keeps the digits fixed whatever the device locale.
            return new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss:SSS", Locale.US);
        }
    };

    private StringBuilder logBuilder = new StringBuilder();
}
