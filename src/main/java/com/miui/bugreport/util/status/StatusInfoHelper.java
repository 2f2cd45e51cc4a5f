/*
 * Base for turning feedback status items into display text, with one subclass for each source
 * type, 2 and 1, chosen in create. Helpers are built either from a bare type and title or from a
 * FeedbackStatusItem, which also copies the item's description. Any other source type makes every
 * factory return null, so callers must check the result.
 */
package com.miui.bugreport.util.status;

import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;

import java.util.List;

public abstract class StatusInfoHelper {

    protected final int sourceType;

    protected String statusType;
    protected String statusTitle;

    /**
     * Starts empty; createFromItem overwrites it with the item's description, which may be null.
     */
    protected String description = "";

    protected StatusInfoHelper(int sourceType) {
        this.sourceType = sourceType;
    }

    protected StatusInfoHelper(int sourceType, String statusType, String statusTitle) {
        this(sourceType);
        this.statusType  = statusType;
        this.statusTitle = statusTitle;
    }

    public static StatusInfoHelper create(int sourceType) {
        return create(sourceType, null, null);
    }

    public static StatusInfoHelper create(int sourceType, String statusTitle) {
        // Fills in the source's stamp-like type, "status" for 2 or "stamp" for 1, so the new
        // helper's isResolved checks the given title.
        return create(sourceType, typeForSource(sourceType), statusTitle);
    }

    // 2: Jira, 1: server
    public static StatusInfoHelper create(int sourceType, String statusType, String statusTitle) {
        if (sourceType == 2) {
            return new JiraStatusInfoHelper(statusType, statusTitle);
        } else if (sourceType == 1) {
            return new ServerStatusInfoHelper(statusType, statusTitle);
        }
        return null;
    }

    public static StatusInfoHelper createFromItem(FeedbackStatusItem item) {
        // item must be non-null; its source type selects the subclass.
        StatusInfoHelper helper = create(item.getSourceType(), item.getStatusType(),
            item.getStatusTitle());
        if (helper != null) {
            helper.description = item.getStatusDesc();
        }
        return helper;
    }

    private static String typeForSource(int sourceType) {
        return sourceType == 2 ? "status"
                : sourceType == 1 ? "stamp"
                : null;
    }

    public abstract String getDisplayStatus();

    public abstract String getDisplayMessage(String defaultMessage);

    public abstract String findStatus(List<FeedbackStatusItem> items, boolean hideIgnoredItems);

    public abstract boolean isDeveloperReply();

    public abstract boolean isResolved();

}
