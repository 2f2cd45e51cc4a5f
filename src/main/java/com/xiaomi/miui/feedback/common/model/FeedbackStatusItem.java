/*
 * Serializable entry in a report's status history, whose fields Gson maps through @SerializedName
 * keys. The source type comes either from an int or from a report's key. Equality and hash use
 * only the title and update time. The forum and jira accessors are aliases that share the same
 * title and description fields.
 */
package com.xiaomi.miui.feedback.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 反馈状态项
 */
public class FeedbackStatusItem implements Serializable {

    /**
     * NONE marks an invalid source, as isValidSourceType shows; SERVER is the field default.
     */
    public static class SourceType {
        public static final int NONE = 0;
        public static final int SERVER = 1;
        public static final int JIRA = 2;
    }

    /**
     * SUCCESS is the default for a new item.
     */
    public static class SubmitState {
        public static final int SUCCESS = 0;
        public static final int SENDING = 1;
        public static final int FAILED = 2;
    }

    protected static final String TAG = "FeedbackStatusItem";

    /**
     * Must stay fixed for stored items to deserialize; a different value fails reading.
     */
    private static final long serialVersionUID = 4125096758372064209L;

    public static int getSourceType(String jiraKey) {
        // Example: null or "" gives SERVER (1); any non-empty key gives JIRA (2).
        return TextUtils.isEmpty(jiraKey) ? SourceType.SERVER : SourceType.JIRA;
    }

    public static boolean isValidSourceType(int sourceType) {
        return sourceType != SourceType.NONE;
    }

    @SerializedName("source_type")
    private int mSourceType = SourceType.SERVER;
    @SerializedName("status_update_time")
    private long mStatusUpdateTime;
    @SerializedName("status_type")
    private String mStatusType;
    @SerializedName("status_title")
    private String mStatusTitle;
    @SerializedName("status_desc")
    private String mStatusDesc;
    @SerializedName("status_img_list")
    private List<String> mImageList;
    @SerializedName("status_log_path")
    private String mLogPath;
    @SerializedName("status_related_answer")
    private List<RelatedAnswer> mRelatedAnswerList;
    /**
     * 提交状态，{@link SubmitState}
     */
    @SerializedName("status_submit_stat")
    private int mSubmitStat = SubmitState.SUCCESS;

    public FeedbackStatusItem(int sourceType) {
        mSourceType = sourceType;
    }

    public FeedbackStatusItem(FeedbackReport report) {
        // Only the source type comes from the report; every other field keeps its default.
        mSourceType = getSourceType(report.getJiraKey());
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }
        if (another == null) {
            return false;
        }
        if (!(another instanceof FeedbackStatusItem)) {
            return false;
        }
        FeedbackStatusItem status = (FeedbackStatusItem) another;
        return TextUtils.equals(status.mStatusTitle, mStatusTitle)
                && status.mStatusUpdateTime == mStatusUpdateTime;
    }

    public String getForumReply() {
        // Same field as getJiraComment and getStatusTitle; the setters of all three overwrite each
        // other.
        return mStatusTitle;
    }

    public List<String> getImageList() {
        return mImageList;
    }

    public String getJiraAuthor() {
        // Same field as getStatusDesc and the forum author setter.
        return mStatusDesc;
    }

    public String getJiraComment() {
        return mStatusTitle;
    }

    /**
     * @return the mLogPath
     */
    public String getLogPath() {
        return mLogPath;
    }

    public List<RelatedAnswer> getRelatedAnswerList() {
        return mRelatedAnswerList;
    }

    /**
     * @return the sourceType
     */
    public int getSourceType() {
        return mSourceType;
    }

    public String getStatusDesc() {
        return mStatusDesc;
    }

    public String getStatusTitle() {
        return mStatusTitle;
    }

    public String getStatusType() {
        return mStatusType;
    }

    public long getStatusUpdateTime() {
        return mStatusUpdateTime;
    }

    public int getSubmitStat() {
        return mSubmitStat;
    }

    @Override
    public int hashCode() {
        // !!!!!! 与equals对应
        final int prime = 31;
        // Mixes the same two fields as equals. The long is folded by XOR of its high and low
        // halves. Example: time 0 and null title give 31*(31*17+0)+0 = 16337.
        int result = 17;
        result = prime * result
                + (int) (mStatusUpdateTime ^ (mStatusUpdateTime >>> 32));
        result = prime * result
                + ((mStatusTitle == null) ? 0 : mStatusTitle.hashCode());
        return result;
    }

    public boolean isValidSourceType() {
        // False only for SourceType.NONE.
        return isValidSourceType(mSourceType);
    }

    /**
     * @param forumAuthor
     *            the forumAuthor to set
     */
    public void setForumAuthor(String forumAuthor) {
        mStatusDesc = forumAuthor;
    }

    /**
     * @param forumReply
     *            the forumReply to set
     */
    public void setForumReply(String forumReply) {
        mStatusTitle = forumReply;
    }

    public void setImageList(List<String> imageList) {
        mImageList = imageList;
    }

    /**
     * @param jiraAuthor
     *            the jiraAuthor to set
     */
    public void setJiraAuthor(String jiraAuthor) {
        mStatusDesc = jiraAuthor;
    }

    /**
     * @param jiraComment
     *            the jiraComment to set
     */
    public void setJiraComment(String jiraComment) {
        mStatusTitle = jiraComment;
    }

    /**
     * @param logPath
     *            the mLogPath to set
     */
    public void setLogPath(String logPath) {
        mLogPath = logPath;
    }

    public void setRelatedAnswerList(List<RelatedAnswer> list) {
        mRelatedAnswerList = list;
    }

    public void setStatusDesc(String statusDesc) {
        mStatusDesc = statusDesc;
    }

    public void setStatusTitle(String statusTitle) {
        mStatusTitle = statusTitle;
    }

    public void setStatusType(String statusType) {
        mStatusType = statusType;
    }

    public void setStatusUpdateTime(long statusUpdateTime) {
        mStatusUpdateTime = statusUpdateTime;
    }

    public void setSubmitStat(int submitStat) {
        mSubmitStat = submitStat;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FeedbackStatusItem [");
        builder.append("sourceType=");
        builder.append(mSourceType);
        builder.append(", statusUpdateTime=");
        builder.append(mStatusUpdateTime);
        builder.append(", statusType=");
        builder.append(mStatusType);
        builder.append(", statusTitle=");
        builder.append(mStatusTitle);
        builder.append(", statusDesc=");
        builder.append(mStatusDesc);
        builder.append(", submitState=");
        builder.append(mSubmitStat);
        if (mImageList != null) {
            builder.append(", imgList=");
            Iterator<String> iterator = mImageList.iterator();
            while (iterator.hasNext()) {
                // Each image is followed by ", ", so ["a","b"] prints "imgList=a, b, ]".
                builder.append(iterator.next() + ", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
