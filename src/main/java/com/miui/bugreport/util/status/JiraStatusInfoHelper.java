/*
 * Interprets status items from source type 2 for display. Items arrive as "status", "comment" or
 * "commit" types, and the title and description fields mean different things per type: for a
 * comment the title holds the text and the description holds the author. Comments from the two
 * robot authors lose a first line that echoes the default message and have attachment-download
 * boilerplate replaced by a localized notice.
 */
package com.miui.bugreport.util.status;

import android.text.TextUtils;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;

import java.util.List;

public class JiraStatusInfoHelper extends StatusInfoHelper {

    protected JiraStatusInfoHelper() {
        super(2);
    }

    protected JiraStatusInfoHelper(String statusType, String statusTitle) {
        super(2, statusType, statusTitle);
    }

    /**
     * The match ignores case, so "closed" and "RESOLVED" both count.
     */
    public static boolean isClosed(String status) {
        return "Closed".equalsIgnoreCase(status) || "Resolved".equalsIgnoreCase(status);
    }

    private static boolean isRobot(String creator) {
        return "Automation Robot".equals(creator) ||
                "feedback-robot".equals(creator);
    }

    @Override
    public String getDisplayStatus() {
        if (TextUtils.equals(statusType, "commit")
                || TextUtils.equals(this.statusType, "status")) { // 提交 / 状态
            return this.statusTitle;
        }
        if (TextUtils.equals(this.statusType, "comment")) { // 回复
            return formatCommentedBy(this.description);
        }
        return null;
    }

    private String formatCommentedBy(String creator) {
        if ("Automation Robot".equals(creator)) { // 官方用户
            return "Commented";
        } else {
            return String.format("%s [%s]", "Commented", creator);
        }
    }

    @Override
    public String getDisplayMessage(String defaultMessage) {
        if (TextUtils.equals(this.statusType, "comment")) { // 回复
            return cleanComment(this.statusTitle, this.description, defaultMessage);
        } else if (TextUtils.equals(this.statusType, "commit")) { // 提交
            return this.description;
        } else {
            return null;
        }
    }

    /**
     * Robot filtering needs a non-empty comment and a non-empty default message, but trailing
     * whitespace is stripped from any non-empty comment. Example: the robot comment "Issue: app
     * crashes\nWe are on it  " with default "app crashes" has a matching first line, so it becomes
     * "We are on it".
     */
    private static String cleanComment(String comment, String creator, String defaultMessage) {
        if (!TextUtils.isEmpty(comment)
                && !TextUtils.isEmpty(defaultMessage)
                && isRobot(creator)) {
            // 过滤掉开头部分与缺省问题描述文本几乎相同的回复
            int pos = comment.indexOf('\n');
            // pos > 0 skips comments that start with a newline or contain none.
            if (pos > 0 && comment.substring(0, pos).contains(defaultMessage)) {
                comment = comment.substring(pos + 1);
            }
            // 简化官方附件下载回复内容
            pos = comment.indexOf("[下载所有附件|");
            if (pos >= 0) {
                // Keeps the text before the download marker and replaces everything from the
                // marker onward with the localized attachment notice.
                comment = comment.substring(0, pos) + BugreportApp.getApp().getString(R.string.feedback_status_submit_attachment);
            }
            // A comment that still mentions the storage host or the download path is replaced
            // entirely by the notice.
            if (comment.contains("storage.api.example")
                    || comment.contains("/jirastatus/attachmentDownloadBox")) {
                comment = BugreportApp.getApp().getString(R.string.feedback_status_submit_attachment);
            }
        }
        if (!TextUtils.isEmpty(comment)) {
            // 清除尾部空白字符
            comment = comment.replaceAll("\\s+$", "");
        }
        return comment;
    }

    @Override
    public String findStatus(List<FeedbackStatusItem> items, boolean hideIgnoredItems) {
        // Scans in list order and stops at the first status item, or, when hiding, at the first
        // comment; without hiding, comments are skipped. When hiding, an "Open" status gives null,
        // a comment whose description lacks "robot" gives "Commented", and one containing it gives
        // null. An empty list returns null.
        for (FeedbackStatusItem item : items) {
            if (TextUtils.equals(item.getStatusType(), "status")) {
                if (hideIgnoredItems && TextUtils.equals("Open", item.getStatusTitle())) {
                    return null;
                }
                return item.getStatusTitle();
            } else if (hideIgnoredItems && TextUtils.equals(item.getStatusType(),
                    "comment")) {
                if (TextUtils.isEmpty(item.getStatusDesc())
                        || !item.getStatusDesc().contains("robot")) { // 非机器人回复
                    return "Commented";
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean isDeveloperReply() {
        // Jira status does not expect developer reply
        return false;
    }

    @Override
    public boolean isResolved() {
        // Only status items whose title is closed or resolved count as resolved.
        return TextUtils.equals(statusType, "status")
            && isClosed(statusTitle);
    }

}
