/*
 * Holds the secondary details of one feedback entry and moves them to and from JSON: contact and
 * tags, device memory and camera info, third-party app identity, log flags and retry count.
 * convertFromJsonString and convertToJsonString form a round trip and share key names. writeToJson
 * adds a narrower subset into a caller's object, and leaves out contactInfo when forSample is set.
 * Fields are plain mutable state set through setters, with no synchronization.
 */
package com.xiaomi.miui.feedback.common.model;

import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackMinorInfo implements Serializable {

    private static final long serialVersionUID = 4125096758372084209L;

    private static final String TAG = "FeedbackMinorInfo";

    public static final int UNIQUE_KEY_LENGTH = 16;

    private String mAppTagInfo;
    private String mContactInfo;
    private String mCustomInfo;
    private String mAccountPDevId;
    private String mFeedbackVersionName;
    private String mUniqueKey;
    private String mRAM;
    private String mROM;
    private String mCameraModuleInfo;
    private String mThirdAppName;
    private String mThirdAppPackageName;
    private String mThirdAppVersionName;
    private int mThirdAppVersionCode;
    private String mOriginFrom;
    /**
     * Defaults to -1, the same fallback convertFromJsonString uses when the key is absent.
     */
    private int mReproductivityIndex = -1;
    // the time when this entry occur.
    private long mOccurrenceTimestamp;
    /**
     * Starts at 0 for objects built directly; parsed objects may start at -1, see
     * convertFromJsonString.
     */
    private int mRetryCount = 0;
    private boolean mIsAccountException;
    private boolean mNeedLog;
    private boolean mNeedModemLog;

    /**
     * Never returns null. Null or empty input leaves only the field defaults. So does text the
     * JSONObject constructor rejects, because that constructor throws before any field is
     * assigned. String keys that are absent come back as empty strings from optString, not null.
     */
    public static FeedbackMinorInfo convertFromJsonString(String json) {
        FeedbackMinorInfo minorInfo = new FeedbackMinorInfo();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject minorInfoJson = new JSONObject(json);
                minorInfo.mReproductivityIndex = minorInfoJson.optInt("reproductivityIndex", -1);
                minorInfo.mOccurrenceTimestamp = minorInfoJson.optLong("occurrenceTimestamp", 0L);
                // This fallback of -1 differs from the field initializer of 0. convertToJsonString
                // always writes retry_count, so -1 appears only when the input lacks the key.
                minorInfo.mRetryCount = minorInfoJson.optInt("retry_count", -1);
                minorInfo.mContactInfo = minorInfoJson.optString("contactInfo");
                minorInfo.mAppTagInfo = minorInfoJson.optString("appTagInfo");
                minorInfo.mFeedbackVersionName = minorInfoJson.optString("feedback_version_name");
                minorInfo.mCustomInfo = minorInfoJson.optString("customInfo");
                minorInfo.mAccountPDevId = minorInfoJson.optString("pdevId");
                minorInfo.mOriginFrom = minorInfoJson.optString("origin_from");
                minorInfo.mUniqueKey = minorInfoJson.optString("uniqueKey");
                minorInfo.mRAM = minorInfoJson.optString("ram");
                minorInfo.mROM = minorInfoJson.optString("rom");
                minorInfo.mCameraModuleInfo = minorInfoJson.optString("camera_module_info");
                minorInfo.mThirdAppName = minorInfoJson.optString("thirdAppName");
                minorInfo.mThirdAppPackageName = minorInfoJson.optString("thirdAppPackageName");
                minorInfo.mThirdAppVersionName = minorInfoJson.optString("thirdAppVersionName");
                minorInfo.mThirdAppVersionCode = minorInfoJson.optInt("thirdAppVersionCode", 0);
                minorInfo.mNeedLog = minorInfoJson.optBoolean("needLog", false);
                minorInfo.mNeedModemLog = minorInfoJson.optBoolean("needModemLog", false);
                minorInfo.mIsAccountException = minorInfoJson.optBoolean("extra_is_account_exception", false);
            } catch (JSONException e) {
                Log.warning(TAG, "JSONException when convertFromJsonString ", e);
            }
        }

        return minorInfo;
    }

    /**
     * Returns null only if a put throws; otherwise the whole object as a string. contactInfo,
     * appTagInfo and customInfo are skipped when null or empty. org.json's put also drops any key
     * whose value is null, so unset string fields are absent from the output and read back as
     * empty strings.
     */
    public String convertToJsonString() {
        JSONObject minorInfoJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mContactInfo)) {
                minorInfoJson.put("contactInfo", mContactInfo);
            }
            if (!TextUtils.isEmpty(mAppTagInfo)) {
                minorInfoJson.put("appTagInfo", mAppTagInfo);
            }
            if (!TextUtils.isEmpty(mCustomInfo)) {
                minorInfoJson.put("customInfo", mCustomInfo);
            }
            // Numbers and booleans are always written, so a round trip keeps them exactly:
            // reproductivityIndex -1 and retry_count 2 come back as -1 and 2.
            minorInfoJson.put("reproductivityIndex", mReproductivityIndex);
            minorInfoJson.put("occurrenceTimestamp", mOccurrenceTimestamp);
            minorInfoJson.put("feedback_version_name", mFeedbackVersionName);
            minorInfoJson.put("needLog", mNeedLog);
            minorInfoJson.put("needModemLog", mNeedModemLog);
            minorInfoJson.put("extra_is_account_exception", mIsAccountException);
            minorInfoJson.put("pdevId", mAccountPDevId);
            minorInfoJson.put("origin_from", mOriginFrom);
            minorInfoJson.put("retry_count", mRetryCount);
            minorInfoJson.put("uniqueKey", mUniqueKey);
            minorInfoJson.put("ram", mRAM);
            minorInfoJson.put("rom", mROM);
            minorInfoJson.put("camera_module_info", mCameraModuleInfo);
            minorInfoJson.put("thirdAppName", mThirdAppName);
            minorInfoJson.put("thirdAppPackageName", mThirdAppPackageName);
            minorInfoJson.put("thirdAppVersionName", mThirdAppVersionName);
            minorInfoJson.put("thirdAppVersionCode", mThirdAppVersionCode);
        } catch (JSONException e) {
            Log.warning(TAG, "JSONException when setMinorInfos2Json ", e);
            return null;
        }
        return minorInfoJson.toString();
    }

    /**
     * The getters and setters below read and write the fields directly, with no validation.
     */
    public String getAccountPDevId() {
        return mAccountPDevId;
    }

    public String getAppTagInfo() {
        return mAppTagInfo;
    }

    public String getCameraModuleInfo() {
        return mCameraModuleInfo;
    }

    public String getContactInfo() {
        return mContactInfo;
    }

    public String getCustomInfo() {
        return mCustomInfo;
    }

    public String getFeedbackVersionName() {
        return mFeedbackVersionName;
    }

    public long getOccurrenceTimestamp() {
        return mOccurrenceTimestamp;
    }

    public String getOriginFrom() {
        return mOriginFrom;
    }

    public String getRAM() {
        return mRAM;
    }

    public String getROM() {
        return mROM;
    }

    public int getReproductivityIndex() {
        return mReproductivityIndex;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public String getThirdAppName() {
        return mThirdAppName;
    }

    public String getThirdAppPackageName() {
        return mThirdAppPackageName;
    }

    public int getThirdAppVersionCode() {
        return mThirdAppVersionCode;
    }

    public String getThirdAppVersionName() {
        return mThirdAppVersionName;
    }

    public String getUniqueKey() {
        return mUniqueKey;
    }

    public boolean isAccountException() {
        return mIsAccountException;
    }

    public boolean isNeedLog() {
        return mNeedLog;
    }

    public boolean isNeedModemLog() {
        return mNeedModemLog;
    }

    public void setAccountPDevId(String pdevId) {
        mAccountPDevId = pdevId;
    }

    public void setAppTagInfo(String appTagInfo) {
        mAppTagInfo = appTagInfo;
    }

    public void setCameraModuleInfo(String cameraModuleInfo) {
        mCameraModuleInfo = cameraModuleInfo;
    }

    public void setContactInfo(String contactInfo) {
        mContactInfo = contactInfo;
    }

    public void setCustomInfo(String customInfo) {
        mCustomInfo = customInfo;
    }

    public void setFeedbackVersionName(String feedbackVersionName) {
        mFeedbackVersionName = feedbackVersionName;
    }

    public void setIsAccountException(boolean isAccountException) {
        mIsAccountException = isAccountException;
    }

    public void setNeedLog(boolean needLog) {
        mNeedLog = needLog;
    }

    public void setNeedModemLog(boolean needModemLog) {
        mNeedModemLog = needModemLog;
    }

    public void setOccurrenceTimestamp(long occurrenceTimestamp) {
        mOccurrenceTimestamp = occurrenceTimestamp;
    }

    public void setOriginFrom(String originFrom) {
        mOriginFrom = originFrom;
    }

    public void setRAM(String RAM) {
        mRAM = RAM;
    }

    public void setROM(String ROM) {
        mROM = ROM;
    }

    public void setReproductivityIndex(int reproductivityIndex) {
        mReproductivityIndex = reproductivityIndex;
    }

    public void setThirdAppName(String thirdAppName) {
        mThirdAppName = thirdAppName;
    }

    public void setThirdAppPackageName(String thirdAppPackageName) {
        mThirdAppPackageName = thirdAppPackageName;
    }

    public void setThirdAppVersionCode(int thirdAppVersionCode) {
        mThirdAppVersionCode = thirdAppVersionCode;
    }

    public void setThirdAppVersionName(String thirdAppVersionName) {
        mThirdAppVersionName = thirdAppVersionName;
    }

    public void setUniqueKey(String uniqueKey) {
        mUniqueKey = uniqueKey;
    }

    /**
     * Adds one with no upper bound. From the parsed fallback of -1 the first call gives 0; from
     * the initializer 0 it gives 1.
     */
    public void updateRetryCount() {
        mRetryCount++;
    }

    /**
     * Adds this entry's fields to the caller's json and overwrites keys of the same name. Unlike
     * convertToJsonString it never writes needLog, needModemLog, extra_is_account_exception,
     * pdevId or retry_count. With forSample true it also leaves out contactInfo.
     */
    public void writeToJson(JSONObject json, boolean forSample) {
        try {
            if (!forSample) {
                // A null string value removes the key from json instead of setting it, here and in
                // each string put below.
                json.put("contactInfo", mContactInfo);
            }
            json.put("appTagInfo", mAppTagInfo);
            json.put("reproductivityIndex", mReproductivityIndex);
            json.put("occurrenceTimestamp", mOccurrenceTimestamp);
            json.put("feedback_version_name", mFeedbackVersionName);
            json.put("customInfo", mCustomInfo);
            json.put("origin_from", mOriginFrom);
            json.put("uniqueKey", mUniqueKey);
            json.put("ram", mRAM);
            json.put("rom", mROM);
            json.put("camera_module_info", mCameraModuleInfo);
            json.put("thirdAppName", mThirdAppName);
            json.put("thirdAppPackageName", mThirdAppPackageName);
            json.put("thirdAppVersionName", mThirdAppVersionName);
            json.put("thirdAppVersionCode", mThirdAppVersionCode);
        } catch (JSONException e) {
            // The exception is logged and swallowed, so keys put before the failure stay in json.
            Log.warning(TAG, "JSONException when writeToJson ", e);
        }
    }
}
