/*
 * Replaces short bracketed tokens in a Spannable with smiley images loaded from assets. Each match
 * is looked up, brackets included, in SmileyMap's entries. A file found that way is read from
 * "smileys/", decoded and laid over the token with a CenteredImageSpan, while the token text stays
 * underneath.
 */
package com.miui.bugreport.util.robot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyHandler {

    // [(\S+?)]
    private static Pattern SMILEY_PATTERN = Pattern.compile("\\[(\\S+?)\\]");

    private SmileyHandler() {
    }

    public static void insertSmileys(Context context, Spannable text) {
        Matcher matcher = SMILEY_PATTERN.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only matches shorter than 8 characters in total are tried, which allows at most 5
            // characters inside the brackets: "[smile]" (7) is looked up, "[laughing]" (10) is
            // skipped.
            if ((end - start) < 8) {
                InputStream is = null;
                Map entries = SmileyMap.getInstance().getEntries();
                String fileName = (String) entries.get(name);
                if (!TextUtils.isEmpty(fileName)) {

                    try {
                        is = context.getAssets().open("smileys/" + fileName);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // An asset that fails to decode leaves the text unchanged. Read errors are
                        // logged, and the loop moves on to the next match.
                        if (bitmap != null) {
                            text.setSpan(new CenteredImageSpan(context, bitmap), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch (IOException e) {
                        Log.warning("SmileyHandler", "Failed to read smiley.", e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.warning("SmileyHandler", "Failed to close smiley file stream.", e);
                            }
                        }
                    }

                }
            }
        }
    }
}
