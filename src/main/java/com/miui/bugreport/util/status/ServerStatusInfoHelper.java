/*
 * Interprets status items from source type 1, which arrive as "commit", "reply" or "stamp" types.
 * Stamp titles come in Chinese or English and are mapped to localized app strings. Reply items
 * show a localized reply label with the description in brackets, and resolution is judged from
 * stamp titles alone.
 */
package com.miui.bugreport.util.status;

import android.text.TextUtils;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;

import java.util.List;

public class ServerStatusInfoHelper extends StatusInfoHelper {

    protected ServerStatusInfoHelper() {
        super(1);
    }

    protected ServerStatusInfoHelper(String statusType, String statusTitle) {
        super(1, statusType, statusTitle);
    }

    /**
     * Exact, case-sensitive match against four titles, two per language.
     */
    public static boolean isResolvedStatus(String status) {
        return "已解决".equals(status)
                || "已回复".equals(status)
                || "Resolved".equals(status)
                || "Replied".equals(status);
    }


    @Override
    public String getDisplayStatus() {
        // Submitted and working stamps map to the same processing string. Unknown stamp titles,
        // and types other than commit, reply and stamp, show the raw title.
        if (TextUtils.equals(this.statusType, "commit")) { // 提交
            return this.statusTitle;
        }
        if (TextUtils.equals(this.statusType, "reply")) { // 回复
            // A reply with an empty description shows the label alone; otherwise it reads "label
            // [description]", for example "label [Developer]".
            if (TextUtils.isEmpty(this.description)) {
                return BugreportApp.getApp().getString(R.string.feedback_status_forum_reply);
            }
            return String.format("%s [%s]",
                                 BugreportApp.getApp().getString(R.string.feedback_status_forum_reply),
                                 this.description);
        }
        if (TextUtils.equals(this.statusType, "stamp")) { // 状态
            if (TextUtils.equals(this.statusTitle, "已提交")
                    || TextUtils.equals(this.statusTitle, "Submitted")) {
                return BugreportApp.getApp().getString(R.string.feedback_status_processing);
            } else if (TextUtils.equals(this.statusTitle, "处理中")
                    || TextUtils.equals(this.statusTitle, "Working on it")) {
                return BugreportApp.getApp().getString(R.string.feedback_status_processing);
            } else if (TextUtils.equals(this.statusTitle, "请补充")
                    || TextUtils.equals(this.statusTitle, "More info is needed")) {
                return BugreportApp.getApp().getString(R.string.feedback_status_supplement);
            } else if (TextUtils.equals(this.statusTitle, "已解决")
                    || TextUtils.equals(this.statusTitle, "Resolved")) {
                return BugreportApp.getApp().getString(R.string.feedback_status_reresolved);
            } else if (TextUtils.equals(this.statusTitle, "已回复")
                    || TextUtils.equals(this.statusTitle, "Replied")) {
                return BugreportApp.getApp().getString(R.string.feedback_status_replyed);
            }
        }
        return this.statusTitle;
    }

    @Override
    public boolean isDeveloperReply() {
        // For reply items the description holds the replier's role, compared without regard to
        // case.
        return TextUtils.equals("reply", statusType)
                && "Developer".equalsIgnoreCase(description);
    }

    @Override
    public String getDisplayMessage(String defaultMessage) {
        // Reply items carry their message text in the title, while commit and stamp items carry it
        // in the description.
        if (TextUtils.equals(this.statusType, "reply")) { // 回复
            return this.statusTitle;
        } else { // 提交 / 状态
            return this.description;
        }
    }

    @Override
    public String findStatus(List<FeedbackStatusItem> items, boolean hideIgnoredItems) {
        // The first stamp in list order wins. When hiding, a reply that comes before any stamp
        // yields the reply label. If nothing matches, the result is an empty string rather than
        // null.
        for (FeedbackStatusItem item : items) {
            if (TextUtils.equals(item.getStatusType(), "stamp")) {
                return item.getStatusTitle();
            } else if (hideIgnoredItems && TextUtils.equals(item.getStatusType(),
                        "reply")) {
                return BugreportApp.getApp().getString(R.string.feedback_status_forum_reply);
            }
        }
        return "";
    }

    @Override
    public boolean isResolved() {
        return TextUtils.equals(statusType, "stamp")
            && isResolvedStatus(statusTitle);
    }

}
