/*
 * Per-problem options from the server: whether to ask for the occurrence time and frequency, a
 * hint and toast pair, and the logs to collect. reset restores the field defaults.
 * updateCustomInfo merges another instance into this one.
 */
package com.xiaomi.miui.feedback.ui.model;

import android.text.TextUtils;

import com.xiaomi.miui.feedback.common.model.LogItem;
import com.xiaomi.miui.feedback.sdk.gson.NonNullField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerCustomInfo implements Serializable {
    private static final long serialVersionUID = 4125096758372064207L;

    public boolean needOccurTime = true;
    public boolean needOccurFrequency = false;
    public String hint;
    public String toast;

    @NonNullField
    public ArrayList<LogItem> logList = new ArrayList<>();

    /**
     * Both hint and toast must be non-empty. A hint without a toast counts as nothing to show.
     */
    public boolean isShowCustomInfo(){
        return !TextUtils.isEmpty(hint) && !TextUtils.isEmpty(toast);
    }

    public static boolean needOriginPhoto(List<LogItem> logList) {
        for (LogItem logItem : logList) {
            if (logItem.logType == 7) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        needOccurTime = true;
        needOccurFrequency = false;
        hint = null;
        toast = null;
        logList.clear();
    }

    /**
     * A null argument changes nothing.
     */
    public void updateCustomInfo(ServerCustomInfo info) {
        if (info == null) {
            return;
        }
        // The flags are OR-ed, so once a flag is true it stays true. For example, merging
        // needOccurTime false into true keeps it true.
        needOccurTime |= info.needOccurTime;
        needOccurFrequency |= info.needOccurFrequency;
        // The hint and toast are replaced even when the incoming values are null. Logs are
        // appended, so repeated merges of the same info duplicate entries.
        hint = info.hint;
        toast = info.toast;
        logList.addAll(info.logList);
    }
}
