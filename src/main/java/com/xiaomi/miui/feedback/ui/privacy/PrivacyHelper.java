/*
 * Masks the device's own sensitive strings in text lines: account names, SIM phone numbers and the
 * device id, gathered by PrivacyUtil. The constructor builds a value-to-mask map once, and
 * desensitize then applies every pair to each line by literal replacement.
 */
package com.xiaomi.miui.feedback.ui.privacy;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class PrivacyHelper {
    private Map<String, String> replacements = new HashMap<String, String>();
    private static final Pattern phoneNumberPattern = Pattern
            .compile("\\+?\\d{1,4}?([-.\\s]?|\\%20)\\(?\\d{1,3}?\\)?([-.\\s]?|\\%20)\\d{1,4}" +
                    "([-.\\s]?|\\%20)\\d{1,4}([-.\\s]?|\\%20)\\d{1,9}");
    private static final Set<String> sensitiveKeywords = new HashSet<String>() {
        {
            add("CursorWindow:");
            add("android.intent.extra.PHONE_NUMBER=");
            add("resultData=");
            add("mCallIncomingNumber=");
            add("msisdn=");
            add("tel:");
            add("sms:");
            add("smsto:");
            add("sip:");
        }
    };

    /**
     * Each mask has as many asterisks as the value has characters, so line lengths stay unchanged.
     */
    public PrivacyHelper(Context context) {
        final Set<String> sensitiveValues = PrivacyUtil.getSensitiveValues(context);

        for (final String value : sensitiveValues) {
            final String mask = PrivacyUtil.maskValue(value);
            replacements.put(value, mask);
        }
    }

    public String desensitize(String line) {
        String result = new String(line);
        // Pairs are applied in HashMap order, which is not fixed. An empty map returns the line
        // unchanged, and a null line throws.
        for (Map.Entry<String, String> e : replacements.entrySet()) {
            result = result.replace(e.getKey(), e.getValue());
        }

        return result;
    }

}
