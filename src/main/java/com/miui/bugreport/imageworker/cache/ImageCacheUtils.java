/*
 * Small helpers the image caches use to weigh bitmaps and to pick where the disk cache lives.
 */
package com.miui.bugreport.imageworker.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Storage and size helpers for the image caches.
 */
public class ImageCacheUtils {

    /**
     * Bytes the bitmap's pixels take, the weight of a memory cache entry.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // getAllocationByteCount counts the whole allocation, which can exceed the visible pixels
        // when a bitmap's memory was reused for a smaller image.
        return bitmap.getAllocationByteCount();
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * The app's cache directory on external storage, or the internal one when external storage is
     * not available.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
