/*
 * Identifies one feedback to sync by its numeric id and key. It stores a source type derived from
 * the key and a flag for whether errors should be shown.
 */
package com.miui.bugreport.model;

import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;

public class FeedbackSyncItem {

    private long mFeedbackId;
    private String mJiraKey; // jira key of feedback
    private boolean mNeedToastError; // need toast error message.
    private int mSourceType;

    public FeedbackSyncItem(long feedbackId, String jiraKey) {
        this(feedbackId, jiraKey, false);
    }

    public FeedbackSyncItem(long feedbackId, String jiraKey, boolean needToastError) {
        mFeedbackId = feedbackId;
        mJiraKey = jiraKey;
        mNeedToastError = needToastError;
        // The source type is computed only here, so it always reflects the key given to the
        // constructor.
        setSourceType();
    }

    private void setSourceType() {
        mSourceType = FeedbackStatusItem.getSourceType(mJiraKey);
    }

    public long getFeedbackId() {
        return mFeedbackId;
    }

    public String getJiraKey() {
        return mJiraKey;
    }

    public int getSourceType() {
        return mSourceType;
    }

    public boolean isValid() {
        // Valid only with a positive id and a source type that FeedbackStatusItem accepts; an id
        // of 0 fails.
        return mFeedbackId > 0 && FeedbackStatusItem.isValidSourceType(mSourceType);
    }

    public boolean needToastError() {
        return mNeedToastError;
    }

    @Override
    public String toString() {
        return "FeedbackSyncItem [feedbackId=" + mFeedbackId + ", jiraKey=" + mJiraKey + "]";
    }

}
