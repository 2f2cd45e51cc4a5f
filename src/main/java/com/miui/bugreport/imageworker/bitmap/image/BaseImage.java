/*
 * Abstract base for images shown in views: subclasses supply a cache key, a load path through an
 * ImageCache, a direct decode, and display logic.
 */
package com.miui.bugreport.imageworker.bitmap.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.miui.bugreport.imageworker.cache.ImageCache;
import com.miui.bugreport.imageworker.common.GlobalData;

import java.io.Serializable;

public abstract class BaseImage
    implements Serializable {

  /**
   * Default thumbnail size, read from GlobalData once when the class initialises.
   */
  public static final int defaultWidth = GlobalData.getThumbWidth();
  public static final int defaultHeight = GlobalData.getThumbHeight();

  protected int reqWidth;
  protected int reqHeight;

  /**
   * 内存缓存
   */
  protected static final LruCache<String, String> memoryCache = new LruCache<String, String>(1024 * 1024) {

    @Override
    protected int sizeOf(String key, String bitmap) {
      if (bitmap == null) {
        return 0;
      }
      // Weighs each entry by its byte length in the platform default charset, so the 1024 * 1024
      // capacity bounds total string bytes, not entry count.
      return bitmap.getBytes().length;
    }
  };

  /**
   * 获取bitmap缓存的key
   */
  public abstract String getCacheKey();

  // 展示Bitmap
  public abstract void showBitmap(ImageView img, Bitmap bitmap);

  // 用于获取bitmap
  public abstract Bitmap loadBitmap(ImageCache cache);

  /**
   * 获取bitmap
   */
  public Bitmap getBitmap(ImageCache cache) {
    return decodeBitmap();
  }

  /**
   * 转换图片，具体转换方式由子类实现
   */
  public abstract Bitmap decodeBitmap();
}
