/*
 * Serializable model of one feedback submission: the user's text, screenshots, log sources, app
 * identity, forum fields, local and server ids, status history and a FeedbackMinorInfo. Log inputs
 * come from two places. mLogItemList is serialized with the report, while the two transient maps
 * (path to value, descriptor to value) are rebuilt empty by readObject and closed by cleanUp.
 * writeToJson builds the submission fields and passes the JSON on to mMinorInfos. toString adds
 * ignore-file and log-item lists as Gson strings, and saveToDraft writes that string plus the
 * system version info to two files.
 */
package com.xiaomi.miui.feedback.common.model;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.submit.util.ModuleLogProvidersHelper;
import com.xiaomi.miui.feedback.submit.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于表示一次反馈请求时封装的实体，在多个类之间传递
 */
public class FeedbackReport implements Serializable {

    /**
     * Java serialization compares this value when reading a stored report; a different value makes
     * deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4125096758372084309L;

    private static final String TAG = "FeedbackReport";

    private String mDescription;

    /**
     * Its size decides the withPic flag in setMetaToJson, so it must not be null when that method
     * runs.
     */
    private List<String> mScreenshotPathList;
    /**
     * Serialized by Gson into the "ignoreFile" key of toString, not into writeToJson.
     */
    private List<String> mIgnoreFileList;
    // 用于获取日志文件内容
    private List<LogItem> mLogItemList = new ArrayList<LogItem>();
    /**
     * 已获取的日志文件列表
     */
    private transient Map<String, String> mLogFileMap;
    /**
     * Transient like mLogFileMap, so Java serialization skips both maps; readObject gives a
     * deserialized report empty ones.
     */
    private transient Map<ParcelFileDescriptor, String> mLogDescriptors;
    /**
     * Null until set; needUploadLogs treats a null or empty path as "logs not yet packed".
     */
    private String mAllZipFile;

    /**
     * Set when the object is created and formatted by Utils.formatTime into the "timestamp" JSON
     * key.
     */
    private long mTimeStamp = System.currentTimeMillis();

    private String mAppTitle;
    private String mPackageName;
    private String mSubType;
    private String mAppVersionName;
    private int mAppVersionCode;
    /**
     * Sent as the "problemType" string through getProblemTypeId.
     */
    private int mAppServerId;
    private int mAppId;
    /**
     * Holds one of the PROBLEM_CLASS_* constants; setProblemClass accepts any int without
     * checking.
     */
    private int mProblemClass = 0;
    private String mForumTitle;
    private String mForumLang;
    private String mForumImageUrls;

    private long mFeedbackId;// 数据库存储的id
    private long mID;// 在服务端存储的id
    private String mLastStamp;// 已获取的最新帖子的时间戳，返回给服务器作为下一次获取的起点

    private int mNewStatusCount;
    private int mSubmitStatus;// 是否已经提交到服务器
    /**
     * Stored on the object and written as its own file by saveToDraft.
     */
    private String mSystemVersionInfo;
    private String mForumLogUrl;
    private String mForumThreadId;

    /**
     * Its flags drive needModemLog, needUploadLogs and the withLog meta value, and it appends its
     * own keys in writeToJson.
     */
    private FeedbackMinorInfo mMinorInfos;

    private List<FeedbackStatusItem> mStatusList;

    // !!!!!! 若增加新属性，请更新该方法，否则新属性会丢失
    public FeedbackReport(FeedbackReport report) {
        // Every assignment is a reference copy, so the lists, both maps and mMinorInfos are shared
        // with the source report and a change made through either object shows in both.
        mDescription = report.mDescription;
        mScreenshotPathList = report.mScreenshotPathList;
        mIgnoreFileList = report.mIgnoreFileList;
        mLogItemList = report.mLogItemList;
        mLogFileMap = report.mLogFileMap;
        mLogDescriptors = report.mLogDescriptors;
        mAllZipFile = report.mAllZipFile;
        mAppTitle = report.mAppTitle;
        mPackageName = report.mPackageName;
        mSubType = report.mSubType;
        mAppVersionName = report.mAppVersionName;
        mAppVersionCode = report.mAppVersionCode;
        mAppServerId = report.mAppServerId;
        mAppId = report.mAppId;
        mForumTitle = report.mForumTitle;
        mForumLang = report.mForumLang;
        mForumImageUrls = report.mForumImageUrls;
        mProblemClass = report.mProblemClass;
        mFeedbackId = report.mFeedbackId;
        mID = report.mID;
        mLastStamp = report.mLastStamp;
        mSubmitStatus = report.mSubmitStatus;
        mSystemVersionInfo = report.mSystemVersionInfo;
        mForumLogUrl = report.mForumLogUrl;
        mForumThreadId = report.mForumThreadId;
        mJiraKey = report.mJiraKey;
        mUuid = report.mUuid;
        mStatusList = report.mStatusList;
        mMinorInfos = report.mMinorInfos;
    }

    /**
     * Gives every string "" and every collection an empty instance so getters, writeToJson and
     * toString start without nulls; mAppId starts at APP_ID_MIUI and mProblemClass at
     * PROBLEM_CLASS_NONE.
     */
    public FeedbackReport() {
        mPackageName = "";
        mSubType = "";
        mAppTitle = "";
        mAppVersionName = "";
        mAppVersionCode = 0;
        mAppServerId = 0;
        mDescription = "";
        mAppId = APP_ID_MIUI;
        mProblemClass = PROBLEM_CLASS_NONE;
        mForumTitle = "";
        mForumLang = "";
        mForumImageUrls = "";
        mScreenshotPathList = new ArrayList<String>();
        mIgnoreFileList = new ArrayList<String>();
        mLogFileMap = new HashMap<String, String>();
        mLogDescriptors = new HashMap<ParcelFileDescriptor, String>();
        mAllZipFile = null;
        mFeedbackId = 0;
        mID = 0;
        mLastStamp = null;
        mSubmitStatus = 0;
        mSystemVersionInfo = null;
        mForumLogUrl = null;
        mForumThreadId = null;
        mJiraKey = null;
        mUuid = 0;
        mStatusList = new ArrayList<FeedbackStatusItem>();
        mMinorInfos = new FeedbackMinorInfo();
    }

    /**
     * Each element becomes a key with a null value, so duplicates collapse to one entry and an
     * existing value for that key is overwritten with null; a null or empty list leaves the map
     * unchanged, while a null map throws on the first put.
     */
    public static <T> void addLogFilesToMap(Map<T, String> map, List<T> logFilesList) {
        if (logFilesList == null || logFilesList.isEmpty()) {
            return;
        }
        for (T o : logFilesList) {
            map.put(o, null);
        }
    }

    /**
     * Same key again replaces its earlier value with null.
     */
    public void addLogFile(String path) {
        mLogFileMap.put(path, null);
    }

    public void addLogFile(String path, String value) {
        mLogFileMap.put(path, value);
    }

    public void addLogFiles(List<String> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        for (String file : files) {
            mLogFileMap.put(file, null);
        }
    }

    /**
     * putAll replaces values of keys already present; a null map argument throws
     * NullPointerException.
     */
    public void addLogFiles(Map<String, String> files) {
        mLogFileMap.putAll(files);
    }

    /**
     * Keys are absolute paths, so a relative and an absolute File for the same file map to one
     * entry.
     */
    public void addLogFilesToMap(List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        for (File file : files) {
            mLogFileMap.put(file.getAbsolutePath(), null);
        }
    }

    public void addLogItem(LogItem logItem) {
        mLogItemList.add(logItem);
    }

    /**
     * A null or empty list is ignored; otherwise items are appended in order, duplicates kept.
     */
    public void addLogItemList(List<LogItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mLogItemList.addAll(list);
    }

    /**
     * Hands every descriptor key to ModuleLogProvidersHelper.closeDescriptors; the entries stay in
     * the map afterwards.
     */
    public void cleanUp() {
        ModuleLogProvidersHelper.closeDescriptors(mLogDescriptors.keySet());
    }

    /**
     * @return the allZipFile
     */
    public String getAllZipFile() {
        return mAllZipFile;
    }

    public int getAppId() {
        return mAppId;
    }

    /**
     * @return the appServerId
     */
    public int getAppServerId() {
        return mAppServerId;
    }

    /**
     * @return the appTitle
     */
    public String getAppTitle() {
        return mAppTitle;
    }

    /**
     * @return the appVersionCode
     */
    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    /**
     * @return the appVersionName
     */
    public String getAppVersionName() {
        return mAppVersionName;
    }

    /**
     * @return the mDescription
     */
    public String getDescription() {
        return mDescription;
    }

    public long getFeedbackId() {
        return mFeedbackId;
    }

    /**
     * Default application id given by the no-argument constructor.
     */
    public static final int APP_ID_MIUI = 2;

    public static final String FEEDBACK_REPORT_KEY = "feedbackReport";

    public String getForumImageUrls() {
        return mForumImageUrls;
    }

    public String getForumLang() {
        return mForumLang;
    }

    public String getForumLogUrl() {
        return mForumLogUrl;
    }

    public String getForumThreadId() {
        return mForumThreadId;
    }

    /**
     * @return the forumTitle
     */
    public String getForumTitle() {
        return mForumTitle;
    }

    /**
     * @return the iD
     */
    public long getID() {
        return mID;
    }

    /**
     * @return the mIgnoreFileList
     */
    public List<String> getIgnoreFileList() {
        return mIgnoreFileList;
    }

    public String getJiraKey() {
        return mJiraKey;
    }

    /**
     * @return the lastStamp
     */
    public String getLastStamp() {
        return mLastStamp;
    }

    public Map<ParcelFileDescriptor, String> getLogDescriptors() {
        return mLogDescriptors;
    }

    public Map<String, String> getLogFileMap() {
        return mLogFileMap;
    }

    /**
     * @return the mLogItemList
     */
    public List<LogItem> getLogItemList() {
        return mLogItemList;
    }

    public FeedbackMinorInfo getMinorInfos() {
        return mMinorInfos;
    }

    public int getNewStatusCount() {
        return mNewStatusCount;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return mPackageName;
    }

    public int getProblemClass() {
        return mProblemClass;
    }

    /**
     * @return the appServerId
     */
    public String getProblemTypeId() {
        // Decimal string of mAppServerId, for example 42 gives "42" and the default 0 gives "0".
        return String.valueOf(mAppServerId);
    }

    /**
     * @return the mScreenshotPathList
     */
    public List<String> getScreenshotPathList() {
        return mScreenshotPathList;
    }

    public List<FeedbackStatusItem> getStatusList() {
        return mStatusList;
    }

    /**
     * @return the subType
     */
    public String getSubType() {
        return mSubType;
    }

    public int getSubmitStatus() {
        return mSubmitStatus;
    }

    /**
     * @return the systemVersionInfo
     */
    public String getSystemVersionInfo() {
        return mSystemVersionInfo;
    }

    /**
     * @return the timeStamp
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    public long getUuid() {
        return mUuid;
    }

    public boolean isProblemReboot() {
        // The literal is the receiver of equals, so a null package name yields false instead of
        // throwing.
        return "com.miui.device.reboot".equals(getPackageName());
    }

    public boolean isProblemStutter() {
        return "com.miui.device.stutter".equals(getPackageName());
    }

    public boolean isProblemSystem() {
        // True for the reboot and stutter package names and for one more fixed package name.
        return isProblemReboot() || isProblemStutter()
                || "com.miui.device.powerconsuming".equals(getPackageName());
    }

    public boolean needModemLog() {
        // Both flags must be set; a modem-log flag alone is not enough.
        return mMinorInfos.isNeedLog() && mMinorInfos.isNeedModemLog();
    }

    public boolean needUploadLogs() {
        // Example: log needed and mAllZipFile null gives true; after setAllZipFile stores a path
        // it gives false.
        return mMinorInfos.isNeedLog() && TextUtils.isEmpty(mAllZipFile);
    }

    /**
     * The report JSON goes to path first, then mSystemVersionInfo is updated and written to
     * treasuresPath; a null systemVersionInfo is written as the text "null" by Writer.append.
     */
    public void saveToDraft(String systemVersionInfo, final String path, final String treasuresPath) {
        // 保存提交信息
        saveToFile(path, toString());
        mSystemVersionInfo = systemVersionInfo;
        saveToFile(treasuresPath, mSystemVersionInfo);
    }

    /**
     * Creates the file if it does not exist, then FileOutputStream truncates any old content and
     * writes with the platform default charset. Every IOException, including a missing parent
     * directory, is only logged, so the caller cannot tell whether the write succeeded. Closing
     * the writer also closes fos, so the second close normally has nothing left to do.
     */
    public void saveToFile(String filePath, String content) {
        File file = null;
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            writer = new OutputStreamWriter(fos);
            writer.append(content);
            writer.flush();
        } catch (IOException e) {
            Log.warning(TAG, "", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.warning(TAG, "", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.warning(TAG, "", e);
                }
            }
        }
    }

    public void setAllZipFile(String allZipFile) {
        mAllZipFile = allZipFile;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    /**
     * @param appServerId
     *            the appServerId to set
     */
    public void setAppServerId(int appServerId) {
        mAppServerId = appServerId;
    }

    /**
     * @param appTitle
     *            the appTitle to set
     */
    public void setAppTitle(String appTitle) {
        mAppTitle = appTitle;
    }

    /**
     * @param appVersionCode
     *            the appVersionCode to set
     */
    public void setAppVersionCode(int appVersionCode) {
        mAppVersionCode = appVersionCode;
    }

    /**
     * @param appVersionName
     *            the appVersionName to set
     */
    public void setAppVersionName(String appVersionName) {
        mAppVersionName = appVersionName;
    }

    /**
     * @param description
     *            the mDescription to set
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    public void setFeedbackId(long id) {
        mFeedbackId = id;
    }

    public void setForumImageUrls(String forumImageUrls) {
        mForumImageUrls = forumImageUrls;
    }

    public void setForumLang(String forumLang) {
        mForumLang = forumLang;
    }

    public void setForumLogUrl(String logUrl) {
        mForumLogUrl = logUrl;
    }

    public void setForumThreadId(String forumThreadId) {
        mForumThreadId = forumThreadId;
    }

    /**
     * @param forumTitle
     *            the forumTitle to set
     */
    public void setForumTitle(String forumTitle) {
        mForumTitle = forumTitle;
    }

    /**
     * @param iD
     *            the iD to set
     */
    public void setID(long iD) {
        mID = iD;
    }

    /**
     * @param ignoreFileList
     *            the mIgnoreFileList to set
     */
    public void setIgnoreFileList(List<String> ignoreFileList) {
        mIgnoreFileList = ignoreFileList;
    }

    public void setJiraKey(String jiraKey) {
        mJiraKey = jiraKey;
    }

    /**
     * @param lastStamp
     *            the lastStamp to set
     */
    public void setLastStamp(String lastStamp) {
        mLastStamp = lastStamp;
    }

    public void setMetaToJson(JSONObject object) {
        // Read before the try block, so a null screenshot list throws here instead of being
        // logged.
        int pictureCount = getScreenshotPathList().size();
        try {
            JSONObject meta = new JSONObject();
            // Example: two screenshots give withPic true and none gives false.
            meta.put("withPic", pictureCount > 0);
            meta.put("withLog", mMinorInfos.isNeedLog());
            // The nested object is stored as a JSON string value, not as a JSON object.
            object.put("meta", meta.toString());
        } catch (JSONException e) {
            Log.warning(TAG, "setMetaToJson JSONException:", e);
        }
    }

    public void setMinorInfos(FeedbackMinorInfo minorInfos) {
        mMinorInfos = minorInfos;
    }

    public void setNewStatusCount(int newStatusCount) {
        mNewStatusCount = newStatusCount;
    }

    /**
     * @param packageName
     *            the packageName to set
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * @param problemClass
     *            the problemClass to set
     */
    public void setProblemClass(int problemClass) {
        mProblemClass = problemClass;
    }

    /**
     * @param path
     *            the mScreenshotPathList to set
     */
    public void setScreenshotPathList(List<String> path) {
        mScreenshotPathList = path;
    }

    public void setStatusList(List<FeedbackStatusItem> statusList) {
        mStatusList = statusList;
    }

    /**
     * @param subType
     *            the subType to set
     */
    public void setSubType(String subType) {
        mSubType = subType;
    }

    public void setSubmitStatus(int submitStatus) {
        mSubmitStatus = submitStatus;
    }

    /**
     * @param systemVersionInfo
     *            the systemVersionInfo to set
     */
    public void setSystemVersionInfo(String systemVersionInfo) {
        mSystemVersionInfo = systemVersionInfo;
    }

    /**
     * @param timeStamp
     *            the timeStamp to set
     */
    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public void setUuid(long uuid) {
        mUuid = uuid;
    }

    /**
     * Full snapshot used as the draft file content by saveToDraft; an exception partway through is
     * logged and whatever keys were already put are returned.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            writeToJson(object, true);
            object.put("ignoreFile", SingleGson.getGson().toJson(mIgnoreFileList));
            // The log items go out under the "serverCustomInfo" key as one Gson JSON string.
            object.put("serverCustomInfo", SingleGson.getGson().toJson(mLogItemList));
        } catch (Exception e) {
            Log.warning(TAG, "", e);
        }
        return object.toString();
    }

    /**
     * Writes the core submission keys into the given object, overwriting keys of the same name;
     * full is passed to mMinorInfos only. A JSONException stops at the failing key and is logged,
     * leaving the earlier keys in place.
     */
    public void writeToJson(JSONObject json, boolean full) {
        try {
            // Sent as the fixed value 1 on every call.
            int async = 1; // 异步标记
            json.put("createJiraAsync", async);
            json.put("content", mDescription);
            json.put("appId", mAppId);
            long timeStamp = mTimeStamp;
            String timeString = Utils.formatTime(timeStamp);
            json.put("timestamp", timeString);
            String problemType = getProblemTypeId();
            json.put("problemType", problemType);
            json.put("forumTitle", mForumTitle);
            json.put("forumLang", mForumLang);
            json.put("forumImg", mForumImageUrls);
            json.put("problemClass", mProblemClass);
            // Channel is always the constant "app".
            String source = APP_CHANNEL_VALUE;
            json.put("channel", source);
            json.put("appName", mAppTitle);
            json.put("packageName", mPackageName);
            json.put("subType", mSubType);
            json.put("appVersionName", mAppVersionName);
            json.put("appVersionCode", mAppVersionCode);
            mMinorInfos.writeToJson(json, full);
        } catch (JSONException e) {
            Log.warning(TAG, "", e);
        }
    }

    public static final String APP_CHANNEL_VALUE = "app";

    /**
     * Default class, with no category chosen.
     */
    public static final int PROBLEM_CLASS_NONE = 0;

    // bug 1
    public static final int PROBLEM_CLASS_BUG = 1;
    // suggestion 2
    public static final int PROBLEM_CLASS_SUGGESTION = 2;
    // help 3
    public static final int PROBLEM_CLASS_HELP = 3;
    /**
     * FeedbackStatusItem(FeedbackReport) reads this key: null or empty selects SourceType.SERVER,
     * anything else SourceType.JIRA.
     */
    private String mJiraKey;

    private long mUuid;

    /**
     * The two maps are transient, and deserialization runs no constructor of this class, so
     * without this they would be null and addLogFile or cleanUp would throw NullPointerException.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mLogFileMap = new HashMap<String, String>();
        mLogDescriptors = new HashMap<ParcelFileDescriptor, String>();
    }
}
