/*
 * Resolves a content or file uri to a display name or a file system path. It first uses what the
 * uri itself gives and then queries its provider, logging and falling back when a query fails.
 */
package com.xiaomi.miui.feedback.ui.util.document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;

public class DocumentUtil {
    private static final String TAG = "DocumentUtil";

    /**
     * The display name the provider gives for the uri; when it gives none, the last segment of
     * the uri path.
     */
    public static String getFileName(Context context, Uri uri) {
        String fileName = null;
        // try-with-resources closes the cursor. Any exception from the provider, such as a denied
        // permission, is logged, and the name falls back below.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.warning(TAG, "Query display name failed, uri=" + uri, e);
        }
        return fileName != null ? fileName : FileUtil.getFileNameFromUri(uri);
    }

    /**
     * The file system path behind the uri: a file uri's path, a primary external storage
     * document's path, or the provider's data column; null when none is known.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // getDocumentId works only on document uris, so that is checked first. Only the external
        // storage provider's ids map to paths here.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The limit of 2 keeps colons in the path: "primary:Download/a:b.jpg" gives
            // "Download/a:b.jpg" under the external storage directory.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Ids of other volumes, such as a removable card, fall through to the data-column
            // query.
            if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.warning(TAG, "Query file path failed, uri=" + uri, e);
        }
        return null;
    }
}
