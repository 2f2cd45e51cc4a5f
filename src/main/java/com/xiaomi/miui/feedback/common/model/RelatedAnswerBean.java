/*
 * Holds a related-answer response; isSuccess needs result 1 and a non-empty data list.
 */
package com.xiaomi.miui.feedback.common.model;

import java.util.List;

public class RelatedAnswerBean {

    public List<RelatedAnswer> data;
    public String description;
    public int result;

    public boolean isSuccess() {
        return result == 1 && data != null && !data.isEmpty();
    }
}
