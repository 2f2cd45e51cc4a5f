/*
 * Calls each level of the app's Log wrapper and reads back what ShadowLog captured for the test's
 * tag. The checks cover the count, order, priority and message of each entry. They also check that
 * a passed throwable is kept as the same object and that a null message is written as the text
 * null.
 */
package com.xiaomi.miui.feedback.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's Log goes through miuix.util.Log and miuix's Logger to logcat, one entry per call at
 * the matching priority.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private static final String TAG = "LogTest";

    @Test
    public void eachLevelReachesLogcat() {
        Log.verbose(TAG, "v");
        Log.debug(TAG, "d");
        Log.info(TAG, "i");
        Log.warning(TAG, "w");
        Log.error(TAG, "e");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(TAG);
        // Exactly five entries: each call logs once, with no extra lines.
        assertEquals(5, items.size());
        int[] priorities = {android.util.Log.VERBOSE, android.util.Log.DEBUG, android.util.Log.INFO,
                android.util.Log.WARN, android.util.Log.ERROR};
        String[] messages = {"v", "d", "i", "w", "e"};
        // Entries come back in call order, so index i pairs with the i-th level and message.
        for (int i = 0; i < items.size(); i++) {
            assertEquals(priorities[i], items.get(i).type);
            assertEquals(messages[i], items.get(i).msg);
        }
    }

    @Test
    public void throwableIsKept() {
        IllegalStateException failure = new IllegalStateException("boom");
        Log.error(TAG, "failed", failure);

        // Robolectric resets ShadowLog between tests, so the first entry for the tag is this
        // test's.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag(TAG).get(0);
        assertEquals(android.util.Log.ERROR, item.type);
        assertEquals("failed", item.msg);
        // assertSame: the throwable is passed through as the same object, not copied or wrapped.
        assertSame(failure, item.throwable);
    }

    @Test
    public void nullMessageIsWrittenAsText() {
        Log.warning(TAG, null);

        assertEquals("null", ShadowLog.getLogsForTag(TAG).get(0).msg);
    }
}
