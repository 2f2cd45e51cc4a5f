/*
 * Formats an int as a decimal string, left-padded with zeros to a minimum width, then rewrites its
 * ASCII digits into the default locale's digit set. formatPadded is the entry point: it looks up
 * the locale's zero digit through zeroDigitFor, builds the ASCII text with formatDigits, and
 * shifts the digits with localizeDigits when needed. The last locale and its zero digit are cached
 * in static fields that the static block seeds at class load. Both builders come from a shared
 * pool and go back to it once their string is taken.
 */
package miuix.pickerwidget.internal.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import miuix.core.util.Pools;

public class SimpleNumberFormatter {

    /**
     * The last locale looked up by zeroDigitFor, paired with zeroDigit below.
     */
    private static Locale locale;
    private static char zeroDigit;

    static {
        locale = Locale.getDefault();
        zeroDigit = new DecimalFormatSymbols(locale).getZeroDigit();
    }

    public static String format(int num) {
        // A width of -1 means no padding, because every padding loop starts at 1 or more.
        return formatPadded(-1, num);
    }

    /**
     * The width includes the minus sign, so (3, -5) gives "-05".
     */
    private static String formatDigits(int digitCount, int num) {
        StringBuilder sb = Pools.getStringBuilderPool().acquire();
        if (num < 0) {
            num = -num;
            digitCount--;
            sb.append('-');
        }
        if (num >= 10000) {
            String digits = Integer.toString(num);
            for (int j = digits.length(); j < digitCount; j++) {
                sb.append('0');
            }
            sb.append(digits);
        } else {
            // Count the digits of num to know how many leading zeros are needed.
            int index = 1;
            if (num >= 1000) {
                index = 4;
            } else if (num >= 100) {
                index = 3;
            } else if (num >= 10) {
                index = 2;
            }
            // For example, width 4 and num 7 give index 1, three zeros and then "0007".
            for (int j = index; j < digitCount; j++) {
                sb.append('0');
            }
            sb.append(num);
        }
        String result = sb.toString();
        Pools.getStringBuilderPool().release(sb);
        return result;
    }

    public static String formatPadded(int digitCount, int num) {
        // The default locale is read on every call, so a locale change after class load is still
        // picked up.
        char zeroDigit1 = zeroDigitFor(Locale.getDefault());
        final String result = formatDigits(digitCount, num);
        // If the zero digit is ASCII '0', the text is already right and no second builder is
        // taken.
        if (zeroDigit1 != '0') {
            return localizeDigits(zeroDigit1, result);
        }
        return result;
    }

    /**
     * Converts a string to one with its ASCII digits replaced with the digits that start at
     * {@code zeroDigit}.
     */
    private static String localizeDigits(char zeroDigit, String str) {
        final int length = str.length();
        // Each ASCII digit is moved by this offset; other characters such as '-' are copied
        // unchanged.
        final int offsetToLocalizedDigits = zeroDigit - '0';
        StringBuilder result = Pools.getStringBuilderPool().acquire();
        for (int i = 0; i < length; ++i) {
            char ch = str.charAt(i);
            if (ch >= '0' && ch <= '9') {
                result.append((char) (ch + offsetToLocalizedDigits));
            } else {
                result.append(ch);
            }
        }
        String resString = result.toString();
        Pools.getStringBuilderPool().release(result);
        return resString;
    }

    /**
     * Returns the zero digit of {@code locale}, caching it together with the last locale asked for.
     */
    private static char zeroDigitFor(Locale locale) {
        if (locale == null) {
            throw new NullPointerException("locale == null");
        }
        // Do we already have the data we need?
        if (locale.equals(SimpleNumberFormatter.locale)) {
            return zeroDigit;
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        zeroDigit = symbols.getZeroDigit();
        SimpleNumberFormatter.locale = locale;
        return zeroDigit;
    }
}
