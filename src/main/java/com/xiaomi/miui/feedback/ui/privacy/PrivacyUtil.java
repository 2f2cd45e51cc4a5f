/*
 * Collects sensitive device values and rewrites text to hide them. getSensitiveValues merges
 * account names, SIM phone numbers and the device id into one set, which PrivacyHelper turns into
 * masks. desensitizeBugReport streams a bug report through that helper and deletes the source on
 * success. The class also builds the privacy policy and EULA addresses from region, language and
 * debug mode, and masks numeric path segments in URLs.
 */
package com.xiaomi.miui.feedback.ui.privacy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.reflect.miui.telephony.SubscriptionInfo;
import com.xiaomi.miui.feedback.submit.reflect.miui.telephony.SubscriptionManager;
import com.xiaomi.miui.feedback.submit.reflect.miui.telephony.TelephonyManager;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyUtil {
    private static final String TAG = "PrivacyUtil";

    private PrivacyUtil() {
    }

    /**
     * Copies inputPath to outputPath line by line, masking only the lines inside the account and
     * content service dumps. On success it returns the output file and deletes the input; on a
     * missing file or an I/O error it returns null and leaves the input in place, with the output
     * possibly part written.
     */
    public static File desensitizeBugReport(Context context, String inputPath,
                                            String outputPath) {
        Log.debug(TAG, "start getAccountSafeFile " + inputPath);
        File output = new File(outputPath);
        File input = new File(inputPath);
        // Building the helper reads accounts and SIM data once, before any line is copied.
        PrivacyHelper privacy = new PrivacyHelper(context);
        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            in = new BufferedReader(new FileReader(input));
            out = new BufferedWriter(new FileWriter(output));
            String line;
            boolean inDeviceidSection = false;
            boolean inCursorSection = false;
            while ((line = in.readLine()) != null) {
                // A section runs from its header line to the next line starting with "DUMP OF
                // SERVICE ". Both headers are written unmasked, and only the lines between them
                // pass through desensitize.
                if (inDeviceidSection) {
                    // begin with "DUMP OF SERVICE" and end with the same
                    if (line.startsWith("DUMP OF SERVICE ")) {
                        inDeviceidSection = false;
                        out.write(line);
                    } else {
                        out.write(privacy.desensitize(line));
                    }
                } else if (inCursorSection) {
                    if (line.startsWith("DUMP OF SERVICE ")) {
                        out.write(line);
                        inCursorSection = false;
                    } else {
                        out.write(privacy.desensitize(line));
                    }
                } else {
                    // Other service dumps and text outside any section are copied as they are.
                    if (line.startsWith("DUMP OF SERVICE account:")) {
                        inDeviceidSection = true;
                    } else if (line.startsWith("DUMP OF SERVICE content:")) {
                        inCursorSection = true;
                    }
                    out.write(line);
                }
                // Each line is written with a "\n" whatever terminator it had, so the output ends
                // with a newline.
                out.write("\n");
            }
        } catch (FileNotFoundException e) {
            Log.warning(TAG, "file not found when end bugreport, abort!", e);
            return null;
        } catch (IOException e) {
            Log.warning(
                    TAG,
                    "IO exception when read and replace bugreport file, abort!",
                    e);
            return null;
        } finally {
            // Both streams are closed even when returning null; a close failure is logged but does
            // not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.warning(TAG, "IO exception when close reader!", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.warning(TAG, "IO exception when close writer!", e);
                }
            }
        }
        Log.info(TAG, "end getAccountSafeFile");
        // Runs only after a full copy, since both failure paths return earlier.
        FileUtil.deleteRecursively(input);
        return output;
    }

    /**
     * Holds at most one element: the telephony device id when it is not null.
     */
    public static Collection<String> getDeviceIdSet(Context context) {
        Collection<String> keywords = new HashSet<String>();
        String deviceId = TelephonyManager.getInstance().getDeviceId();
        if (deviceId != null) {
            keywords.add(deviceId);
        }
        return keywords;
    }

    /**
     * @param context
     * @return a set of strings. Each string is a sensitive string
     */
    public static Set<String> getSensitiveValues(Context context) {
        // A set, so a value found by more than one source is kept once.
        Set<String> keywords = new HashSet<String>();

        List<String> accounts = getAccountNames(context);
        keywords.addAll(accounts);

        List<String> phones = getSimPhoneNumbers(context);
        keywords.addAll(phones);

        Collection<String> deviceIdSet = getDeviceIdSet(context);
        keywords.addAll(deviceIdSet);

        return keywords;
    }

    // Phone numbers of the SIM subscriptions
    public static List<String> getSimPhoneNumbers(Context context) {
        List<String> phones = new ArrayList<String>();
        List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager
                .getInstance().getSubscriptionInfoList();

        // A null or empty subscription list, null entries and blank numbers all yield no entry.
        if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty()) {
            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                if (subscriptionInfo != null
                        && !TextUtils.isEmpty(subscriptionInfo.getNumber())) {
                    phones.add(subscriptionInfo.getNumber());
                }
            }
        }

        return phones;
    }

    /**
     * The mask keeps the value's length, and a null keyword throws.
     */
    public static String maskValue(String keyword) {
        //"1234" -> "****"
        //"abcd" -> "****"
        return repeat("*", keyword.length());
    }

    public static String getEulaUrl() {
        // Fills the region into the first placeholder and the language into the second.
        return String.format("http://www.osvendor.example/res/doc/eula.html?region=" +
                        "%1$s&lang=%2$s",
                DebugUtil.region, Utils.getLanguage());
    }

    public static List<String> getAccountNames(Context context) {
        List<String> list = new ArrayList<String>();
        AccountManager mgr = AccountManager.get(context);
        Account[] accounts = mgr.getAccounts();
        for (Account account : accounts) {
            // Accounts with a null name are skipped, and the rest keep AccountManager's order.
            if (account.name == null) {
                continue;
            }
            list.add(account.name);
        }

        return list;
    }

    /**
     * A times value of zero or less gives an empty string.
     */
    private static String repeat(String str, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(str);
        }
        return sb.toString();
    }

    public static String getPrivacyPolicyUrl() {
        String suffix = Utils.getLanguage();
        // Debug mode picks the first of the two templates; either way the language fills its
        // single placeholder as the last path segment.
        String url = Utils.isDebugMode() ?
                "https://policy.vendor.example/all/%1$s" : "https://policy.vendor.example/feedback/%1$s";
        return String.format(url, suffix);
    }

    public static String maskNumericSegments(String input) {
        String value = input;
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        try {
            // If decoding fails, the raw input is matched instead and the error is only printed.
            value = URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Each slash may be preceded by up to three backslashes, so escaped forms such as
        // "\/123\/" also match. The lazy digit run still spans all the digits, because the
        // lookahead needs a slash right after them.
        Pattern pattern = Pattern.compile("(?<=(\\\\){0,3}/)\\d+?(?=(\\\\){0,3}/)");
        Matcher matcher = pattern.matcher(value);

        // find() serves only as a test; replaceAll resets the matcher and rewrites every match in
        // the decoded value.
        return matcher.find() ? matcher.replaceAll("***") : input;
    }
}
