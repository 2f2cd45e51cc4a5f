package com.xiaomi.miui.feedback.submit.util;

import android.content.Context;
import android.util.Log;

import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;

import java.util.List;

public class MobileDataNoteUtil {

    private MobileDataNoteUtil() {}

    /**
     * check whether all report data can be handled by using mobile data
     * @return if mobile data is in use, return true only when data check pass
     */
    public static boolean isWithinMobileDataLimit(Context context, FeedbackReport report, long maxSize) {
        // When not on mobile data, or with no report, the size stays 0 and the check always
        // passes. A size equal to maxSize is allowed.
        long totalSize = 0;
        if (NetworkUtil.isMobileDataConnected(context) && report != null) {
            totalSize = getReportSize(report);
        }
        Log.e("MobileDataNoteUtil", "mobileDataCheck: " + totalSize);
        return totalSize <= maxSize;
    }

    private static long getReportSize(FeedbackReport report) {
        long totalSize = 0;
        if (report == null) {
            return totalSize;
        }

        // Counts only the zip file and the screenshots; missing files add 0.
        totalSize = FileUtil.getFileSize(report.getAllZipFile());
        List<String> screenshotPathList = report.getScreenshotPathList();
        if (screenshotPathList != null && screenshotPathList.size() > 0) {
            for(String path : screenshotPathList) {
                totalSize += FileUtil.getFileSize(path);
            }
        }
        return totalSize;

    }
}
