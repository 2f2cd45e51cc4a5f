/*
 * Uploads one existing file through FDSUtil, retrying while the returned URL is empty, and returns
 * the URL. An empty result after all attempts, or a missing file, ends in an IOException.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.fds.FDSUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.File;
import java.io.IOException;

public class UploadUtil {
    public static String uploadFile(Context context, File file, int retryTimes) throws AuthenticatorException, IOException {
        String fileUrl = null;

        if (!file.exists()) {
            Log.error("FDSUtil", "File not exist. path=" + file.getAbsolutePath());
            throw new IOException("File not exist.");
        }
        // retryTimes is the total number of attempts: 3 allows up to three calls, and 0 or less
        // makes no call and falls into the exception below.
        while (TextUtils.isEmpty(fileUrl) && --retryTimes >= 0) {
            fileUrl = FDSUtil.uploadFile(context, file.getParent(), file.getName());
        }
        if (TextUtils.isEmpty(fileUrl)) {
            Log.error("FDSUtil", "Fail to upload file, path: " + file.getAbsolutePath());
            throw new IOException("Fail to upload file url is empty.");
        }
        return fileUrl;
    }
}
