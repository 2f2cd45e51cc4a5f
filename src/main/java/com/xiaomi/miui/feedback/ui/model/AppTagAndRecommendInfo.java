/*
 * Holds one tag or recommendation entry. Gson maps its fields from server keys such as sort and
 * tagId, and the nested appTagList and customInfo are marked NonNullField. convertToJson writes
 * back only the six scalar fields and logs a warning if adding any of them fails. compareTo orders
 * entries by ascending sort value.
 */
package com.xiaomi.miui.feedback.ui.model;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.miui.feedback.sdk.gson.NonNullField;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTagAndRecommendInfo implements Serializable, Comparable<AppTagAndRecommendInfo> {

    private static final String TAG = "AppTagAndRecommendInfo";

    private static final long serialVersionUID = 4125096758372064206L;

    @SerializedName("sort")
    public int mSort;

    @SerializedName("tagId")
    public int mTagId;

    @SerializedName("wideTagId")
    public int mWideTagId;

    @SerializedName("tagVersion")
    public int mTagVersion;

    @SerializedName("problemType")
    public int mProblemType;

    @SerializedName("showContent")
    public String mShowContent;

    @NonNullField
    public ArrayList<AppTagAndRecommendInfo> appTagList;

    @NonNullField
    public ServerCustomInfo customInfo;

    /**
     * appTagList and customInfo are left out, so the output cannot rebuild those nested values.
     */
    public String convertToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sort", mSort);
            jsonObject.put("tagId", mTagId);
            jsonObject.put("wideTagId", mWideTagId);
            jsonObject.put("tagVersion", mTagVersion);
            jsonObject.put("problemType", mProblemType);
            jsonObject.put("showContent", mShowContent);
        } catch (JSONException e) {
            Log.warning(TAG, "convertToJson exception");
        }
        return jsonObject.toString();
    }

    @Override
    public int compareTo(AppTagAndRecommendInfo other) {
        // A null argument puts this entry first. Otherwise the sort difference decides the order:
        // sorts 3 and 7 give -4, so the entry with sort 3 comes first.
        if (other == null) {
            return -1;
        }
        return this.mSort - other.mSort;
    }
}
