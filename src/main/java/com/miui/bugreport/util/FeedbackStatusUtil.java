/*
 * Filters a status list in place according to the same hideOption values
 * FeedbackProtocolUtil.getStatusItems uses. With 1, every item whose type
 * FeedbackDBConstants.isReplyOrStamp rejects is removed, and hideOption values other than 1 and 2
 * leave the list untouched.
 */
package com.miui.bugreport.util;

import com.miui.bugreport.provider.FeedbackDBConstants;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;

import java.util.List;

public class FeedbackStatusUtil {
    public static void filterStatusItems(int hideOption, List<FeedbackStatusItem> statusItems) {
        if (hideOption == 2) {
            validateStatusList(statusItems);
        } else if (hideOption == 1) {
            removeInvalidStatusItems(statusItems);
        }
    }

    private static void removeInvalidStatusItems(List<FeedbackStatusItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Walking from the end lets remove(i) shift only items already checked, so no element is
        // skipped.
        for (int i=list.size()-1; i>=0; i--) {
            if (!FeedbackDBConstants.isReplyOrStamp(list.get(i).getStatusType())) {
                list.remove(i);
            }
        }
    }

    private static void validateStatusList(List<FeedbackStatusItem> statusItems) {
        if (statusItems == null || statusItems.isEmpty()) {
            return;
        }
    }
}
