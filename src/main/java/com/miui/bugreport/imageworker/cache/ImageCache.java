package com.miui.bugreport.imageworker.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.collection.LruCache;

import com.miui.bugreport.imageworker.common.GlobalData;

import java.io.File;

public class ImageCache {
    /**
     * Compressed bitmaps default to JPEG; ImageCacheParams copies this as its compressFormat
     * default.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private ImageCacheParams params;

    private LruCache<String, Bitmap> memoryCache; //内存缓存

    private DiskImageCache diskCache; //磁盘缓存，首次使用时创建

    public static class ImageCacheParams {
        /**
         * The defaults are 10 * 1024 * 1024 = 10485760 bytes in memory and 300 MB on disk. The
         * constructor always replaces memCacheSize with its argument.
         */
        public int memCacheSize = 1024 * 1024 * 10;
        public int diskCacheSize = 300 * 1024 * 1024;
        public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;
        public int compressQuality = 80;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        public boolean initDiskCacheOnCreate = false;
        public String uniqueName;

        /**
         * Create a set of image cache parameters that can be provided to ImageCache constructor.
         *
         * @param uniqueName A unique name that will be appended to the cache
         *                   directory to be used for disk caching
         * @param memCacheSize The size of the memory cache in bytes
         */
        public ImageCacheParams(String uniqueName, int memCacheSize) {
            this.uniqueName = uniqueName;
            this.memCacheSize = memCacheSize;
        }


    }

    public ImageCache(Context context, ImageCacheParams params) {
        init(context, params);
    }

    /**
     * 清除内存缓存里的图片
     */
    public void clearMemoryCache() {
        if (null != memoryCache) {
            memoryCache.evictAll();
        }
    }

    /**
     * Returns the disk cache, creating it on first use
     * @return disk cache
     */
    public synchronized DiskImageCache getDiskCache() {
        // 磁盘缓存，不存在的情况下，重新创建
        if (null != diskCache) {
            return diskCache;
        }

        // When disk caching is disabled this returns null on every call, so callers must check the
        // result.
        if (!params.diskCacheEnabled) {
            return null;
        }

        // The directory comes from the global context, not from the context passed to the
        // constructor.
        final File cacheDir = getDiskCacheDir(GlobalData.getContext(), params.uniqueName);
        if (params.diskCacheEnabled) {
            // openCache may return null. diskCache then stays null, and the next call tries to
            // open it again.
            diskCache = DiskImageCache.openCache(GlobalData.getContext(), cacheDir, params.diskCacheSize);

            if (diskCache != null) {
                diskCache.setCompressParams(params.compressFormat, params.compressQuality);
                // The disk cache is initialised right after opening only when
                // initDiskCacheOnCreate is set.
                if (params.initDiskCacheOnCreate) {
                    diskCache.initDiskCache();
                }
            }
        }

        return diskCache;
    }

    /**
     * Initialize the cache, providing all parameters.
     *
     * @param params The cache parameters to initialize the cache
     */
    private void init(Context context, ImageCacheParams params) {
        this.params = params;

        // Entries are weighed by bitmap size in bytes, so memCacheSize is a byte budget; a null
        // bitmap weighs 0. With memory caching disabled, memoryCache stays null and the add and
        // get methods do nothing.
        if (params.memoryCacheEnabled) {
            // 内存缓存，设置分配内存的空间
            memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
                /**
                 * 测量一项的大小，默认返回1
                 */
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // 每次存入缓存的时候调用
                    return null == bitmap ? 0 : ImageCacheUtils.getBitmapSize(bitmap);
                }
            };
        }
    }

    /**
     * 添加一张图片到内存缓存中，通过key
     *
     * @param key
     *            The unique identifier for the bitmap
     * @param bitmap
     *            The bitmap to store
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A null key or bitmap is ignored rather than stored.
        if (null == key || null == bitmap) {
            return;
        }

        // 将图片按照LRU算法添加到缓存
        if (null != memoryCache) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * 添加一个图片到磁盘缓存中
     *
     * @param data
     *            Unique identifier for the image
     * @param sourcePath
     */
    public void addToDiskCache(String data, String sourcePath) {
        // Nothing is written when either argument is null, when disk caching is disabled, or when
        // the disk cache could not be opened. The first call may open the cache.
        if (null == data || null == sourcePath) {
            return;
        }

        // Add to disk cache
        if (null != getDiskCache()) {
            getDiskCache().addFile(data, sourcePath);
        }
    }

    /**
     * 从内存中获取图片，这里内存缓存使用的LRU算法
     *
     * @param data
     *            key
     * @return 返回对应的图片，没有得时候返回空
     */
    public Bitmap getBitmapFromMemoryCache(String data) {
        if (null != memoryCache) {
            final Bitmap memBitmap = memoryCache.get(data);
            if (null != memBitmap) {
                return memBitmap;
            }
        }

        return null;
    }

    /**
     * 从磁盘缓存中获取图片
     *
     * @param data 获取图片时需要用到的唯一key
     * @param outWidth 期望的输出图片的宽
     * @param outHeight 期望输出图片的高
     * @param inPreferredConfig 期望输出图片的format
     * @return 返回对应的图片，没有的时候返回空
     */
    public Bitmap getBitmapFromDiskCache(String data, int outWidth, int outHeight, Bitmap.Config inPreferredConfig) {
        // Returns null without touching disk when disk caching is disabled or the cache could not
        // be opened.
        if (null == getDiskCache()) {
            return null;
        }

        return getDiskCache().getBitmap(data, outWidth, outHeight, inPreferredConfig);
    }

    /**
     * 获取磁盘缓存存放的路径，用于保存大的资源文件
     * <p>
     * 当外部存储已挂载或不可移除时使用外部存储路径，否则使用内部存储路径
     * <p>
     * 使用{@link ImageCacheUtils#getExternalCacheDir(Context)} 来获取外部存储的缓存路径
     * @param context The context to use
     * @param uniqueName A unique directory name, which is added to the cache dir
     * @return The cache dir
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        // Use external storage if it is mounted or not removable
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !ImageCacheUtils.isExternalStorageRemovable()
                        ? ImageCacheUtils.getExternalCacheDir(context).getPath() : context.getCacheDir().getPath();

                // External storage is used when it is mounted or not removable; otherwise the
                // app's internal cache dir is used. uniqueName becomes a subdirectory, so "thumbs"
                // gives cachePath/thumbs.
                return new File(cachePath + File.separator + uniqueName);
    }
}
