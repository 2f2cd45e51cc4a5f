/*
 * Decodes bitmaps stored as entry 0 of a DiskLruCache snapshot, downscaling them to a requested
 * size. read locks on the cache and calls readScaled. readScaled measures the image bounds,
 * computes a sample size, then hands off to decodeWithRetry. decodeWithRetry reopens the entry and
 * decodes it, retrying with a larger sample size after out-of-memory errors.
 */
package com.miui.bugreport.imageworker.bitmap.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miui.bugreport.imageworker.cache.DiskLruCache;
import com.xiaomi.miui.feedback.sdk.util.Closeables;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapReader {

  public Bitmap read(DiskLruCache cache, String key, int reqWidth, int reqHeight, Bitmap.Config inPreferredConfig) {
    // Locking on the cache object serialises reads by any reader that shares it; an IOException is
    // logged and becomes a null result.
    synchronized (cache) {
      Bitmap bitmap = null;
      try {
        bitmap = readScaled(cache, key, reqWidth, reqHeight, inPreferredConfig);
      } catch (IOException e) {
        Log.warning("BitmapReader", "BitmapReader.read error" + e.toString());
      }
      return bitmap;
    }
  }


  private Bitmap decodeWithRetry(DiskLruCache cache, String key, int inSampleSize, Bitmap.Config inPreferredConfig) {
    InputStream inputStream = null;
    DiskLruCache.Snapshot snapshot = null;
    Bitmap returnB = null;
    Bitmap bp = null;
    int triedTimes = 0;
    BitmapFactory.Options options = new BitmapFactory.Options();
    do {
      // Up to eight attempts, each with a fresh snapshot that finally closes. After each
      // OutOfMemoryError the sample size doubles, so starting from 1 the tries use 1, 2, 4 ... 128
      // before null is returned.
      triedTimes++;
      try {
        snapshot = cache.get(key);
        if (snapshot != null) {
          inputStream = snapshot.getInputStream(0);
          if (inputStream != null) {
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = inPreferredConfig;
            options.inJustDecodeBounds = false;
            bp = BitmapFactory.decodeStream(inputStream, null, options);
          }
        }
        returnB = bp;
        break;
      } catch (OutOfMemoryError e) {
        // may be OOM problem here
        Log.warning("BitmapReader", "OutOfMemoryError " + triedTimes);
        // try bigger sample size and decode bitmap again
        inSampleSize = inSampleSize * 2;
      } catch (IOException e) {
        Log.warning("BitmapReader", "IOException " + triedTimes);
        break;
      } finally {
        Closeables.close(inputStream);
        Closeables.close(snapshot);
      }
    } while (triedTimes < 8);

    return returnB;
  }

  /**
   * 从磁盘缓存中获取图片
   *
   * @return bitmap
   */
  public Bitmap readScaled(DiskLruCache cache, String key, int reqWidth, int reqHeight, Bitmap.Config inPreferredConfig)
      throws IOException {
    Bitmap bp = null;

    InputStream inputStream = null;

    DiskLruCache.Snapshot snapshot = null;

    try {
      snapshot = cache.get(key);
      if (snapshot != null) {
        inputStream = snapshot.getInputStream(0);
      }
      // if there is no such a cache, just return null
      if (inputStream == null) {
          return bp;
      }
      //compute inSampleSize
      int inSampleSize = 1;
      // Without a positive width and height, the image is decoded at full size with sample size 1
      // and no bounds pass.
      if (reqWidth > 0 && reqHeight > 0) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The bounds pass consumed the stream, so the snapshot is closed here and decodeWithRetry
        // opens its own.
        Closeables.close(snapshot);
        Closeables.close(inputStream);
      }
      // decode and return bitmap
      bp = decodeWithRetry(cache, key, inSampleSize, inPreferredConfig);

    } finally {
      Closeables.close(snapshot);
      Closeables.close(inputStream);
    }
    return bp;
  }

  /**
   * 根据目标图片的宽高，计算采样率
   *
   * @return 采样率
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

    // 计算得到原图的宽高
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // Images already within the requested box keep sample size 1. Otherwise the first estimate
    // divides the shorter side by its requested counterpart.
    if (height > reqHeight || width > reqWidth) {
      if (width > height) {
        inSampleSize = Math.round((float) height / (float) reqHeight);
      } else {
        inSampleSize = Math.round((float) width / (float) reqWidth);
      }

      final float totalPixels = width * height;

      final float totalReqPixelsCap = reqWidth * reqHeight * 2;

      // Raises the sample size until the decoded pixel count is at most twice the requested area.
      // For example, 4000x3000 at 200x100 starts at round(3000/100) = 30, which gives 12,000,000 /
      // 900 = 13,333; that is under the 40,000 cap, so 30 is kept.
      while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++;
      }
    }
    return inSampleSize;
  }
}
