/*
 * Uploads a file through FDSUtil, retrying on failure and reporting each attempt and the outcome
 * to the stats helper. A missing file fails at once with null. Otherwise the result is the value
 * FDSUtil returned, which is null or empty when all attempts fail.
 */
package com.miui.bugreport.util;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.fds.FDSUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;

import java.io.File;
import java.io.IOException;

public class UploadUtil {
    public static String uploadFile(Context context, File file, int retryCount) {
        MiStatsSdkHelper.trackUploadAttachment();
        if (!file.exists()) {
            Log.warning("FDSUtil", "File not exist. path=" + file.getAbsolutePath());
            MiStatsSdkHelper.trackUploadFailed("File not exist");
            return null;
        }
        String uploadFile = null;
        // The pre-decrement allows at most retryCount attempts: 3 runs with 2, 1 and 0 left, and 0
        // or less makes no attempt. An empty result counts as a failure and is retried, and each
        // caught error ends only that attempt.
        while (TextUtils.isEmpty(uploadFile) && --retryCount >= 0) {
            try {
                uploadFile = FDSUtil.uploadFile(context, file.getParent(), file.getName());
            } catch (IOException e) {
                MiStatsSdkHelper.trackUploadFailed(e.getMessage());
            } catch (OutOfMemoryError e2) {
                MiStatsSdkHelper.trackUploadFailed("OutOfMemoryError when upload file." + e2);
            } catch (AuthenticatorException e3) {
                MiStatsSdkHelper.trackUploadFailed("MiAccount not ok." + e3);
            }
        }
        if (!TextUtils.isEmpty(uploadFile)) {
            MiStatsSdkHelper.trackUploadAttachmentSuccess();
        } else {
            Log.warning("FDSUtil", "Fail to upload file, path: " + file.getAbsolutePath() + ").");
            MiStatsSdkHelper.trackUploadFailed("Fail to upload");
        }
        return uploadFile;
    }
}
