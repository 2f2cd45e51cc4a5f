/*
 * Stores draft feedback fields in the private "dataDraftPreferences" file. Each key is a fixed
 * prefix plus the feedbackType, so drafts for different types never collide. The put methods only
 * stage values on an editor from getDraftEditor, and the caller must apply or commit it. The
 * getters open the file directly, so they see only values that have already been saved. clearDraft
 * removes every key the put methods write, so any new field needs its key added there too.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.ui.model.ServerCustomInfo;

public class FeedbackDataDraftUtil {

    /**
     * Returns a new editor on each call. Values staged on one editor are lost if the caller saves
     * a different editor instead.
     */
    public static SharedPreferences.Editor getDraftEditor(Context context) {
        return context.getSharedPreferences("dataDraftPreferences", Context.MODE_PRIVATE).edit();
    }

    public static void putDraftLong(SharedPreferences.Editor editor, String key, long value) {
        editor.putLong(key, value);
    }

    public static void putDraftInt(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
    }

    public static void putScreenshotPath(SharedPreferences.Editor editor, String feedbackType, String value) {
        putDraftString(editor, "pref_feedback_data_screenshot_path_" + feedbackType, value);
    }

    public static void putThirdPackageName(SharedPreferences.Editor editor, String feedbackType, String value) {
        putDraftString(editor, "pref_feedback_data_third_package_name_" + feedbackType, value);
    }

    public static void putTile(SharedPreferences.Editor editor, String feedbackType, String value) {
        putDraftString(editor, "pref_feedback_data_tile_" + feedbackType, value);
    }

    public static void putDraftString(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    /**
     * A missing value reads as 0, the same as a stored 0, so callers cannot tell "unset" from 0 by
     * this result.
     */
    public static int getProblemType(Context context, String feedbackType) {
        return getDraftInt(context, "pref_feedback_data_problem_type_" + feedbackType);
    }

    public static int getProblemClass(Context context, String feedbackType) {
        return getDraftInt(context, "pref_feedback_data_problem_class_" + feedbackType);
    }

    public static String getScreenshotPath(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_screenshot_path_" + feedbackType);
    }

    /**
     * When no draft exists, getDraftString returns null and Gson's fromJson returns null for null
     * input, so this result is null. Malformed JSON makes Gson throw.
     */
    public static ServerCustomInfo getServerCustomInfo(Context context, String feedbackType) {
        String draftString = getDraftString(context, "pref_feedback_data_server_custom_info_" + feedbackType);
        return SingleGson.getGson().fromJson(draftString, ServerCustomInfo.class);
    }

    public static String getTile(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_tile_" + feedbackType);
    }

    /**
     * This key has no underscore before the feedbackType, unlike the others. putOccurrenceTime and
     * clearDraft use the same spelling and must stay in step; for example, type "bug" gives
     * "pref_feedback_data_occurrence_timebug". A missing value reads as 0L.
     */
    public static long getOccurrenceTime(Context context, String feedbackType) {
        return getDraftLong(context, "pref_feedback_data_occurrence_time" + feedbackType);
    }

    public static int getReproductivityIndex(Context context, String feedbackType) {
        return getDraftInt(context, "pref_feedback_data_reproductivity_index_" + feedbackType);
    }

    public static String getThirdPackageName(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_third_package_name_" + feedbackType);
    }

    /**
     * Each of the three readers reopens the same file by name. Their defaults are 0, 0L and null.
     */
    public static int getDraftInt(Context context, String key) {
        return context.getSharedPreferences("dataDraftPreferences", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static long getDraftLong(Context context, String key) {
        return context.getSharedPreferences("dataDraftPreferences", Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static String getDraftString(Context context, String key) {
        return context.getSharedPreferences("dataDraftPreferences", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void removeDraftValue(SharedPreferences.Editor editor, String key) {
        editor.remove(key);
    }

    /**
     * This prefix lacks the "data_" segment most keys carry; getAppTagName and clearDraft use the
     * same prefix.
     */
    public static void putAppTagName(SharedPreferences.Editor editor, String feedbackType, String value) {
        putDraftString(editor, "pref_feedback_app_tag_name_" + feedbackType, value);
    }

    public static void putContactInfo(SharedPreferences.Editor editor, String feedbackType, String value) {
        putDraftString(editor, "pref_feedback_data_contact_info_" + feedbackType, value);
    }

    public static String getDesc(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_desc_" + feedbackType);
    }

    public static String getModuleAppTitle(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_module_app_title_" + feedbackType);
    }

    public static String getModulePackageName(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_module_package_name_" + feedbackType);
    }

    public static String getModuleSubtype(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_module_subtype_" + feedbackType);
    }

    public static void putProblemClass(SharedPreferences.Editor editor, String feedbackType, int value) {
        putDraftInt(editor, "pref_feedback_data_problem_class_" + feedbackType, value);
    }

    public static void putReproductivityIndex(SharedPreferences.Editor editor, String feedbackType, int value) {
        putDraftInt(editor, "pref_feedback_data_reproductivity_index_" + feedbackType, value);
    }

    public static String getContactInfo(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_data_contact_info_" + feedbackType);
    }

    /**
     * Both values go onto the same editor, so a single apply or commit saves them together.
     */
    public static void putTileAndDesc(SharedPreferences.Editor editor, String feedbackType, String tile, String desc) {
        putDraftString(editor, "pref_feedback_data_tile_" + feedbackType, tile);
        putDraftString(editor, "pref_feedback_data_desc_" + feedbackType, desc);
    }

    /**
     * Removes fifteen keys for the given type, one for every key a put method here writes. The
     * removals take effect only when the editor is applied or committed.
     */
    public static void clearDraft(SharedPreferences.Editor editor, String feedbackType) {
        removeDraftValue(editor, "pref_feedback_data_tile_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_desc_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_module_package_name_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_module_app_title_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_module_subtype_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_problem_class_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_screenshot_path_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_contact_info_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_app_tag_info_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_reproductivity_index_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_problem_type_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_app_tag_name_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_occurrence_time" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_third_package_name_" + feedbackType);
        removeDraftValue(editor, "pref_feedback_data_server_custom_info_" + feedbackType);
    }

    /**
     * serverCustomInfo is stored as a raw string. getServerCustomInfo later parses it as
     * ServerCustomInfo JSON, so it must be JSON of that shape or null.
     */
    public static void putModuleInfo(SharedPreferences.Editor editor, String feedbackType, String packageName,
                                     String appTitle, String subtype, int problemType, String serverCustomInfo) {
        putDraftString(editor, "pref_feedback_data_module_package_name_" + feedbackType, packageName);
        putDraftString(editor, "pref_feedback_data_module_app_title_" + feedbackType, appTitle);
        putDraftString(editor, "pref_feedback_data_module_subtype_" + feedbackType, subtype);
        putDraftInt(editor, "pref_feedback_data_problem_type_" + feedbackType, problemType);
        putDraftString(editor, "pref_feedback_data_server_custom_info_" + feedbackType, serverCustomInfo);
    }

    public static void putAppTagInfo(SharedPreferences.Editor editor, String feedbackType, String value) {
        putDraftString(editor, "pref_feedback_app_tag_info_" + feedbackType, value);
    }

    public static void putOccurrenceTime(SharedPreferences.Editor editor, String feedbackType, long value) {
        putDraftLong(editor, "pref_feedback_data_occurrence_time" + feedbackType, value);
    }

    public static String getAppTagInfo(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_app_tag_info_" + feedbackType);
    }

    public static String getAppTagName(Context context, String feedbackType) {
        return getDraftString(context, "pref_feedback_app_tag_name_" + feedbackType);
    }
}
