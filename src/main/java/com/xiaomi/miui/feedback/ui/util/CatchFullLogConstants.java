/*
 * Builds a static list of nine FullLogInfo entries when the class loads, in a fixed order: signal,
 * audio, GPS, sensor, Wi-Fi, Bluetooth, camera, charge and trace. Each entry holds four string
 * resources (title, content, action and privacy text), a numeric code string, a directory path and
 * a trailing 0. The lists are final references but their contents can be changed, so any change by
 * a caller is seen by every other user.
 */
package com.xiaomi.miui.feedback.ui.util;

import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.FullLogInfo;

import java.util.ArrayList;
import java.util.List;

public class CatchFullLogConstants {

    public interface ExtraAction {
    }

    public interface SecretCode {
    }

    public interface LogMode {
    }

    public static final List<FullLogInfo> logItems = new ArrayList<>();
    public static final List<String> itemNames = new ArrayList<>();

    static {
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_signal,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_signal,
            "995995",
            PathUtil.diagLogDir,
            0));
        // The only entry that uses PathUtil.diagLogDirLegacy instead of diagLogDir.
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_audio,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_audio,
            "996996", PathUtil.diagLogDirLegacy,
            0));
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_gps,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_gps,
            "477477", PathUtil.diagLogDir,
            0));
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_sensor,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_sensor,
            "334334", PathUtil.diagLogDir,
            0));
        // Title and privacy text are chosen by Utils.isDebugMode() once, when the class loads, so
        // a later change of mode does not update this entry; it is also the only entry that uses
        // PathUtil.wlanLogDir.
        logItems.add(new FullLogInfo(
            com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode() ? R.string.catch_full_log_item_title_wifi : R.string.catch_full_log_item_title_wifi_china,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode() ? R.string.catch_full_log_privacy_content_wifi : R.string.catch_full_log_privacy_content_wifi_china,
            "9434", PathUtil.wlanLogDir,
            0));
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_bt,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_bt,
            "5959", PathUtil.diagLogDir,
            0));
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_camera,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_camera,
            "999999", PathUtil.diagLogDir,
            0));
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_charge,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_charge,
            "997997", PathUtil.diagLogDir,
            0));

        // The trace entry uses a literal directory path rather than a PathUtil field.
        logItems.add(new FullLogInfo(
            R.string.catch_full_log_item_title_trace,
            R.string.catch_full_log_item_content_need_open,
            R.string.catch_full_log_action_start,
            R.string.catch_full_log_privacy_content_trace,
            "899421", "/data/local/traces",
            0));
    }
}
