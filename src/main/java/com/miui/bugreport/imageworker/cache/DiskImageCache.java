/*
 * Keeps images on disk under string keys: each added image is stored re-encoded and handed back as
 * a bitmap scaled to the size the caller asks for. openCache only makes sure the directory exists.
 * addFile and getBitmap both call initDiskCache first, so a failed open makes them store nothing
 * or return null rather than throw. Compression format and quality (JPEG at 80 by default) are
 * shared by all adds, and reads go through BitmapReader.
 */
package com.miui.bugreport.imageworker.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miui.bugreport.imageworker.bitmap.reader.BitmapReader;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Disk cache of images: a file added under a key is stored re-compressed with the compress
 * params, and read back as a bitmap scaled down to the requested size. The underlying
 * DiskLruCache is opened by initDiskCache, or by the first add or read.
 */
public class DiskImageCache {
    private static final String TAG = "DiskImageCache";

    private final File directory;
    private final long maxSize;
    private final BitmapReader reader = new BitmapReader();
    private DiskLruCache diskLruCache;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 80;

    /**
     * openCache passes an int, so the size bound, in bytes, never exceeds Integer.MAX_VALUE.
     */
    private DiskImageCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Returns null when the cache directory cannot be created.
     */
    public static DiskImageCache openCache(Context context, File directory, int maxSize) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.warning(TAG, "Cannot create disk cache dir " + directory);
            return null;
        }
        return new DiskImageCache(directory, maxSize);
    }

    /**
     * Not synchronized; the fields are read when each add compresses, so the new params apply only
     * to adds made afterwards.
     */
    public void setCompressParams(Bitmap.CompressFormat compressFormat, int compressQuality) {
        this.compressFormat = compressFormat;
        this.compressQuality = compressQuality;
    }

    /**
     * Opens the disk cache once; on failure it stays closed and the next call tries again.
     */
    public synchronized void initDiskCache() {
        if (diskLruCache != null) {
            return;
        }
        try {
            diskLruCache = DiskLruCache.open(directory, maxSize);
        } catch (IOException e) {
            Log.warning(TAG, "Failed to open disk cache " + directory, e);
        }
    }

    /**
     * Stores the image file at sourcePath under key; a file that is not a decodable image is skipped.
     */
    public void addFile(String key, String sourcePath) {
        // Opening here means callers need not call initDiskCache first; while the open keeps
        // failing, each add retries it and then returns without storing.
        initDiskCache();
        if (diskLruCache == null) {
            return;
        }
        // The source is decoded at full size, so a large photo holds its whole pixel memory until
        // it is recycled below.
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null) {
            Log.warning(TAG, "Not an image: " + sourcePath);
            return;
        }
        try {
            diskLruCache.put(key, out -> {
                if (!bitmap.compress(compressFormat, compressQuality, out)) {
                    throw new IOException("Failed to compress " + sourcePath);
                }
            });
        } catch (IOException e) {
            Log.warning(TAG, "Failed to add to disk cache: " + sourcePath, e);
        } finally {
            // Recycled in finally because the bitmap is only needed for the compress, whether put
            // stored it, skipped it or threw.
            bitmap.recycle();
        }
    }

    /**
     * The bitmap stored under key, scaled to about outWidth x outHeight (full size when either is 0
     * or less), or null when there is none.
     */
    public Bitmap getBitmap(String key, int outWidth, int outHeight, Bitmap.Config inPreferredConfig) {
        initDiskCache();
        if (diskLruCache == null) {
            return null;
        }
        // Decoding and scaling of the stored entry happen in BitmapReader, which reads through
        // this DiskLruCache.
        return reader.read(diskLruCache, key, outWidth, outHeight, inPreferredConfig);
    }
}
