/*
 * Models one selectable app or module entry, filled from a server JSON object by readFromJson or
 * copied from another instance. Parsing lowercases the comma-separated labels and builds
 * searchGroup from the labels, title and package name. addTagsIntoTagsSearchGroup and updateLabels
 * then rebuild or extend the lowercase search strings. updateThirdPartyAppLabel picks out the
 * labels that contain a device string, and getShowAppTitle shows that label under the title.
 * equals and hashCode use the same identity fields and leave out the search strings, the module
 * list and the custom info.
 */
package com.xiaomi.miui.feedback.ui.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    public static final int FORCE_SHOW = 1;

    private static final String TAG = "AppInfo";

    public int serverId;
    public Drawable icon;
    public String appTitle;
    public String packageName;
    public String subType;
    public int parentType;
    public int showType;
    /**
     * The list is final. readFromJson appends to it, and updateLabels replaces its contents.
     */
    public final List<String> labels = new ArrayList<>();
    public String versionName;
    public int versionCode;
    public String appSortKey;
    public int categoryId;
    public int order;
    /**
     * Lowercase, comma-joined labels, title and package name, built by readFromJson. updateLabels
     * appends to it.
     */
    public String searchGroup = "";

    //由标签的showContent拼接而成，用于tag搜索
    public String tagsSearchGroup = "";

    //多个三方标签时使用省略号
    public String thirdPartyAppLabel = "";

    /**
     * Filled from the slaveModuleInfo JSON array. Any entry can be applied to this object through
     * updateModuleInfo.
     */
    public List<ModuleInfo> slaveModuleInfo = new ArrayList<>();

    /**
     * readFromJson overwrites this default with the Gson result. That result is null when the
     * customInfo key is absent, because optString then gives an empty string.
     */
    public ServerCustomInfo customInfo = new ServerCustomInfo();

    /**
     * Holds a title, package and subtype that updateModuleInfo copies onto the owning AppInfo.
     */
    public class ModuleInfo {
        public String title;
        public String packageName;
        public String subType;
    }
    /**
     * Each tag's showContent gets a leading comma, so tags "A" and "B" give ",a,b". A tag without
     * showContent adds an empty entry. A null or empty array leaves the old value. Any other array
     * replaces the old value rather than appending to it.
     */
    public void addTagsIntoTagsSearchGroup(JSONArray tagsArray) throws JSONException{
        if (tagsArray != null && tagsArray.length() > 0) {
            StringBuilder tagValueBuilder = new StringBuilder();
            for (int i = 0, count = tagsArray.length(); i < count; i++) {
                JSONObject tagObj = tagsArray.getJSONObject(i);
                String showContent = tagObj.optString("showContent");
                tagValueBuilder.append(",").append(showContent);
            }

            tagsSearchGroup = tagValueBuilder.toString().toLowerCase();
        }
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The classes must match exactly, so a subclass instance never equals a plain AppInfo.
        if (obj == null || AppInfo.class != obj.getClass()) return false;

        AppInfo appInfo = (AppInfo) obj;

        if (serverId != appInfo.serverId) return false;
        if (parentType != appInfo.parentType) return false;
        if (showType != appInfo.showType) return false;
        if (versionCode != appInfo.versionCode) return false;
        if (categoryId != appInfo.categoryId) return false;
        if (order != appInfo.order) return false;
        if (appTitle != null ? !appTitle.equals(appInfo.appTitle) : appInfo.appTitle != null)
            return false;
        if (packageName != null ? !packageName.equals(appInfo.packageName) : appInfo.packageName != null)
            return false;
        if (subType != null ? !subType.equals(appInfo.subType) : appInfo.subType != null)
            return false;
        if (icon != null ? !icon.equals(appInfo.icon) : appInfo.icon != null) return false;
        if (versionName != null ? !versionName.equals(appInfo.versionName) : appInfo.versionName != null)
            return false;
        return labels != null ? labels.equals(appInfo.labels) : appInfo.labels == null;

    }

    /**
     * With title "Notes" and thirdPartyAppLabel "abc", the result is "Notes\n(abc)". With no
     * label, the result is the bare title.
     */
    public String getShowAppTitle() {
        //添加appTitle展示时的规则
        //外显展示的最终展示title
        String showAppTitle;
        if (TextUtils.isEmpty(thirdPartyAppLabel)) {
            showAppTitle = appTitle;
        } else {
            showAppTitle = appTitle + "\n(" + thirdPartyAppLabel + ")";
        }
        return showAppTitle;
    }

    @Override
    public int hashCode() {
        int result = serverId;
        result = 31 * result + (appTitle != null ? appTitle.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (subType != null ? subType.hashCode() : 0);
        result = 31 * result + parentType;
        result = 31 * result + showType;
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (versionName != null ? versionName.hashCode() : 0);
        result = 31 * result + versionCode;
        result = 31 * result + categoryId;
        result = 31 * result + order;
        result = 31 * result + (labels != null ? labels.hashCode() : 0);
        return result;
    }

    public boolean match(String searchTxt) {
        // Only the title and package are lowercased, so searchTxt must already be lowercase. For
        // example, "CAM" never matches the title "Camera".
        if ((!TextUtils.isEmpty(appTitle) && appTitle.toLowerCase().contains(searchTxt))
                || (!TextUtils.isEmpty(packageName) && packageName.toLowerCase().contains(searchTxt))) {
            return true;
        }
        return false;
    }

    /**
     * A missing key becomes 0 or an empty string through optInt and optString. Labels and slave
     * modules are appended to the existing lists, so a second call adds duplicate entries.
     */
    public void readFromJson(JSONObject jsonObject) {
        serverId = jsonObject.optInt("problemType");
        parentType = jsonObject.optInt("parentType");
        packageName = jsonObject.optString("packageName");
        subType = jsonObject.optString("subType");
        appTitle = jsonObject.optString("title");
        showType = jsonObject.optInt("isForceShow");
        categoryId = jsonObject.optInt("categoryId");
        order = jsonObject.optInt("order");

        String customInfoStr = jsonObject.optString("customInfo");
        customInfo = SingleGson.getGson().fromJson(customInfoStr, ServerCustomInfo.class);

        // Example: "A,,b" lowercases and splits into [a, "", b]. The empty piece is then removed,
        // leaving [a, b].
        String labelStr = jsonObject.optString("labels").toLowerCase();
        String[] labelstrList = labelStr.split(",");
        Collections.addAll(labels, labelstrList);
        labels.removeAll(Arrays.asList(new String[]{"", null}));
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : labels){
            stringBuilder.append(str).append(",");
        }
        // With labels [a, b], title "Mail" and package "com.x", the result is "a,b,mail,com.x".
        searchGroup = stringBuilder.append(appTitle).append(",").append(packageName).toString().toLowerCase();

        String slaveInfoStr = jsonObject.optString("slaveModuleInfo");
        // The anonymous TypeToken keeps the generic List<ModuleInfo> type for Gson. An absent key
        // gives an empty string and so a null list, which is why the null check is needed.
        List<ModuleInfo> moduleInfos = SingleGson.getGson().fromJson(slaveInfoStr, new TypeToken<List<ModuleInfo>>() {}.getType());
        if (moduleInfos != null){
            slaveModuleInfo.addAll(moduleInfos);
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(packageName).append(",").
                append(subType).append(",").
                append(appTitle).append(",").
                append(showType);
        return stringBuilder.toString();
    }

    /**
     * The labels list is replaced, but searchGroup is extended rather than rebuilt, so the earlier
     * labels stay searchable. For example, "a,mail" plus new label "X" becomes "a,mail,x".
     */
    public void updateLabels(List<String> newLabels) {
        labels.clear();
        labels.addAll(newLabels);
        StringBuilder stringBuilder = new StringBuilder(searchGroup);
        for (String str : newLabels){
            stringBuilder.append(",").append(str);
        }
        searchGroup = stringBuilder.toString().toLowerCase();
    }

    /**
     * Only the title, package and subtype change. serverId, labels and searchGroup keep their
     * values.
     */
    public void updateModuleInfo(ModuleInfo moduleInfo){
        appTitle = moduleInfo.title;
        packageName = moduleInfo.packageName;
        subType = moduleInfo.subType;
    }

    /**
     * Matching is a case-sensitive substring test against labels that readFromJson stored in
     * lowercase. One match is used as it is. Several matches show the first one followed by "…".
     * No match keeps the previous value.
     */
    public void updateThirdPartyAppLabel(String device){
        List<String> thirdPartyLabels = new ArrayList<>();
        for (String label : labels){
            if (label.contains(device)){
                thirdPartyLabels.add(label);
            }
        }
        if (thirdPartyLabels.size() == 1){
            thirdPartyAppLabel = thirdPartyLabels.get(0);
        } else if (thirdPartyLabels.size() > 1){
            thirdPartyAppLabel = thirdPartyLabels.get(0) + "…";
        }
    }

    public AppInfo() {
    }

    /**
     * The labels and module entries are copied into this instance's own lists, but customInfo is
     * shared. icon, versionName, versionCode, appSortKey and thirdPartyAppLabel are not copied, so
     * the copy can differ from the source under equals.
     */
    public AppInfo(AppInfo appInfo) {
        serverId = appInfo.serverId;
        parentType = appInfo.parentType;
        packageName = appInfo.packageName;
        subType = appInfo.subType;
        appTitle = appInfo.appTitle;
        showType = appInfo.showType;
        categoryId = appInfo.categoryId;
        order = appInfo.order;
        labels.addAll(appInfo.labels);
        searchGroup = appInfo.searchGroup;
        tagsSearchGroup = appInfo.tagsSearchGroup;
        slaveModuleInfo.addAll(appInfo.slaveModuleInfo);
        customInfo = appInfo.customInfo;
    }
}
