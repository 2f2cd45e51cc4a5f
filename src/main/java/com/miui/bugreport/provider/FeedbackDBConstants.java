/*
 * Extends the submit library's feedback constants with this app's content URI and with helpers
 * that turn a submission's status flag and integer error code into strings from the app's
 * resources. getStatusTitle always returns a title, getErrorMessage returns text only for an
 * unsuccessful status with a listed code, and isFailedStatus treats -7 as success, as
 * getStatusTitle does.
 */
package com.miui.bugreport.provider;

import android.net.Uri;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;

public class FeedbackDBConstants extends com.xiaomi.miui.feedback.submit.provider.FeedbackDBConstants {
    public interface ServerStatusType extends StatusType {
    }

    public interface JiraStatusType extends StatusType {
    }

    public interface JiraStatusTitle {
    }

    public interface StatusType {
    }

    public interface FeedbackData {
        /**
         * Built from FeedbackDataProvider.AUTHORITY followed by the "/feedback_datas" path.
         */
        Uri CONTENT_URI = Uri.parse("content://" + FeedbackDataProvider.AUTHORITY + "/feedback_datas");
    }


    /**
     * True only for exactly "reply" or "stamp"; a null argument gives false.
     */
    public static boolean isReplyOrStamp(String statusType) {
        return ("reply".equals(statusType)
                || "stamp".equals(statusType));
    }


    /**
     * The error code is checked first, and the status flag only decides between the queued and
     * failed titles for unlisted codes. For example, (false, 5) gives the failed title, while
     * (false, 1) gives the success title.
     */
    public static String getStatusTitle(boolean status, int errorCode) {
        String title;

        switch (errorCode) {
            case -7:
            case 1:
                title = BugreportApp.getApp().getString(R.string.feedback_status_commit_succ_title);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
                title = BugreportApp.getApp().getString(R.string.feedback_status_commit_uploading_title);
                break;
            case 0:
                title = BugreportApp.getApp().getString(R.string.feedback_status_commit_in_queue_title);
                break;
            default:
                if (status) {
                    title = BugreportApp.getApp().getString(R.string.feedback_status_commit_in_queue_title);
                } else {
                    title = BugreportApp.getApp().getString(R.string.feedback_status_commit_failed_title);
                }
                break;
        }

        return title;
    }

    /**
     * Returns null whenever status is true, and also for codes with no case here; for example,
     * (false, -3) gives null.
     */
    public static String getErrorMessage(boolean status, int errorCode) {
        String msg = null;

        if (status) {
            return msg;
        }

        switch (errorCode) {
            case -100:
            case -11:
            case -1:
                msg = BugreportApp.getApp().getString(R.string.feedback_status_collect_log_failed);
                break;
            case -6:
                msg = BugreportApp.getApp().getString(R.string.feedback_status_save_log_info_failed);
                break;
            case -8:
            case -52:
            case -51:
            case -5:
                msg = BugreportApp.getApp().getString(R.string.feedback_status_upload_log_failed);
                break;
            case -2:
                msg = BugreportApp.getApp().getString(R.string.feedback_status_submit_feedback_failed);
                break;
            default:
                break;
        }

        return msg;
    }

    /**
     * Needs a negative code other than -7 together with a false status. For example, (false, -5)
     * is failed, while (false, -7) and (true, -5) are not.
     */
    public static boolean isFailedStatus(boolean status, int errorCode) {
        return errorCode < 0 && errorCode != -7 && !status;
    }
}
