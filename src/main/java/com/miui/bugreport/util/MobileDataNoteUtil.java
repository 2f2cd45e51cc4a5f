/*
 * Gates log uploads over mobile data behind a user prompt. confirmUploadOnMobileData measures the
 * pending upload and, above 100 KB, registers a ConfirmCondition keyed by its creation time in
 * milliseconds. It shows a dialog carrying that key and blocks the calling thread until the dialog
 * side calls getCondition(key).setConfirmed, or until 10 s pass without an answer. The condition
 * is then removed from the static map, and the outcome picks which callback runs.
 */
package com.miui.bugreport.util;

import android.content.Context;
import android.net.Uri;

import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.ui.MobileDataNoteDialogUtil;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MobileDataNoteUtil {
    /**
     * Shared between the waiting thread and the dialog, which looks a condition up by the creation
     * time it was given.
     */
    private static final Map<Long, ConfirmCondition> conditions = new HashMap<>();

    private static ConfirmCondition createCondition() {
        long createTime = System.currentTimeMillis();
        ConfirmCondition condition = new ConfirmCondition(createTime);
        conditions.put(createTime, condition);
        Log.info("MobileDataNoteUtil", "ConfirmCondition added. count="+conditions.size());
        return condition;
    }

    /**
     * Returns null once the waiter has timed out and removed the condition, so a late answer finds
     * nothing.
     */
    public static ConfirmCondition getCondition(Long createTime) {
        return conditions.get(createTime);
    }

    private static void removeCondition(ConfirmCondition condition) {
        if (condition == null || condition.getCreateTime() == null) {
            Log.warning("MobileDataNoteUtil", "ConfirmCondition not exist.");
            return;
        }
        conditions.remove(condition.getCreateTime());
        Log.info("MobileDataNoteUtil", "ConfirmCondition removed. count="+conditions.size());
    }

    // return true:continue to do next
    public static boolean confirmUploadOnMobileData(Context context, FeedbackReport report, boolean callFromHomePage, Uri type, ConfirmAction onNeedConfirm, ConfirmAction onConfirmResult) {
        // The size is 0 when there is no mobile data connection, or when uploads over mobile data
        // are already allowed and the size is below 10 MB.
        long size = getPendingUploadSize(context, report);
        // For example, a 50 KB report skips the dialog and goes straight to onNeedConfirm.
        if (size > 102400L) {
            ConfirmCondition condition = MobileDataNoteUtil.createCondition();
            MobileDataNoteDialogUtil.showDialog(context, condition.getCreateTime(), size);
            boolean canUpload = condition.waitForConfirm();
            removeCondition(condition);
            // A declined or timed-out prompt runs onConfirmResult; an accepted prompt or no prompt
            // runs onNeedConfirm. A null callback makes the result false.
            if (!canUpload) {
                return onConfirmResult != null && onConfirmResult.onConfirm(report, callFromHomePage, type);
            }
        }
        return onNeedConfirm != null && onNeedConfirm.onConfirm(report, callFromHomePage, type);
    }

    /**
     * Returns the size to show in the dialog, or 0 when no prompt is needed.
     */
    private static long getPendingUploadSize(Context context, FeedbackReport report) {
        if (!NetworkUtil.isMobileDataConnected(context)) {
            return 0;
        }

        long upgradeSVNCodeFileSize = 0;
        if (report != null) {
            upgradeSVNCodeFileSize = getReportSize(report);
        }

        // no matter user approved or not, should prompt if the size reaches 10 MB
        if (upgradeSVNCodeFileSize >= 10485760L) {
            Log.debug("MobileDataNoteUtil", "Log is too large, should show mobile data dialog. size="+upgradeSVNCodeFileSize);
            return upgradeSVNCodeFileSize;
        }

        // Below 10 MB, the prompt depends on the stored permission. For example, 5 MB with the
        // flag true gives 0, and with it false gives 5 MB.
        if (!SharedPreferencesUtil.getDefaultBoolean(context, "pref_can_upload_log_when_mobile_data", false)) {
            Log.debug("MobileDataNoteUtil", "Should show mobile data dialog when upload log. size="+upgradeSVNCodeFileSize);
            return upgradeSVNCodeFileSize;
        }
        return 0;
    }

    /**
     * Sums the zip archive and each screenshot path through FileUtil.getFileSize.
     */
    private static long getReportSize(FeedbackReport report) {
        if (report == null) {
            return 0;
        }
        long upgradeSVNCodeFileSize;
        upgradeSVNCodeFileSize = FileUtil.getFileSize(report.getAllZipFile());

        List<String> pictures = report.getScreenshotPathList();
        if (pictures != null && pictures.size() > 0) {
             for (String pic : pictures) {
                 upgradeSVNCodeFileSize += FileUtil.getFileSize(pic);
             }
        }
        return upgradeSVNCodeFileSize;
    }

    /**
     * Drops a one-off mobile data permission back to false unless "not show again" is set, so the
     * next upload prompts again.
     */
    public static void resetMobileDataNote(Context context) {
        boolean userApproved = SharedPreferencesUtil.getDefaultBoolean(context, "pref_not_show_mobile_data_note_when_log_upload", false);
        boolean canUploadOnMobileData = SharedPreferencesUtil.getDefaultBoolean(context, "pref_can_upload_log_when_mobile_data", false);
        if (!userApproved && canUploadOnMobileData) { // user not choose not note again, and canUpload setting it to true
            SharedPreferencesUtil.putDefaultBoolean(context, "pref_can_upload_log_when_mobile_data", false);
        }
    }

    public interface ConfirmAction {
        boolean onConfirm(FeedbackReport report, boolean callFromHomePage, Uri type);
    }

    /**
     * A one-shot handoff between the dialog thread and the waiting thread. Both the result and the
     * signal are guarded by the same lock.
     */
    public static class ConfirmCondition {
        private final Long createTime;
        private int result = 0; // 0:wait, 1:no, 2:yes
        private Lock lock = new ReentrantLock();
        private Condition condition = lock.newCondition();

        ConfirmCondition(Long createTime) {
            this.createTime = createTime;
        }

        /**
         * Setting the result under the lock means an answer given before waitForConfirm starts is
         * still seen, because the waiter checks the result before awaiting.
         */
        public void setConfirmed(boolean confirm) {
            lock.lock();
            result = confirm ? 2 : 1;
            condition.signal();
            Log.info("MobileDataNoteUtil", "Confirm log upload when mobile data. confirm="+confirm);
            lock.unlock();
        }

        /**
         * While the result is 0 it waits up to 10 s. A signal loops back to recheck, and a timeout
         * records 1. For example, "yes" after 3 s returns true, and silence for 10 s returns
         * false. An interrupt also returns false.
         */
        boolean waitForConfirm() {
            boolean confirm = false;
            lock.lock();
            try {
                while (true) {
                    if (result == 0) {
                        if (condition.await(10000L, TimeUnit.MILLISECONDS)) {
                            continue;
                        }
                        Log.debug("MobileDataNoteUtil", "Timeout to confirm log upload when mobile data.");
                        result = 1;
                    } else if (result == 2) {
                        confirm = true;
                    }
                    break;
                }
            } catch (InterruptedException e) {
            } finally {
                lock.unlock();
            }
            return confirm;
        }

        public Long getCreateTime() {
            return createTime;
        }
    }
}
