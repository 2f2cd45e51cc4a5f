/*
 * Loads a bitmap from a file path through an ImageCache. It checks memory first, then the disk
 * cache, and finally copies the file into the disk cache and reads it back. Memory and disk
 * entries share one key built from the path hash and the requested size.
 */
package com.miui.bugreport.imageworker.bitmap.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.miui.bugreport.imageworker.cache.ImageCache;
import com.miui.bugreport.imageworker.common.CommonUtils;
import com.miui.bugreport.imageworker.common.GlobalData;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.File;

public class FileImage extends BaseImage {

  private String filePath;

  private int resId;

  private String buildCacheKey() {
    StringBuilder builder = new StringBuilder();
    builder.append(CommonUtils.md5(filePath));
    // The size suffix is added only when both dimensions are positive, e.g. 200 by 100 gives
    // hash#200#100. Otherwise the key is the bare hash, so unsized and sized loads use different
    // entries.
    if (this.reqWidth > 0 && this.reqHeight > 0) {
      builder.append("#");
      builder.append(this.reqWidth);
      builder.append("#");
      builder.append(this.reqHeight);
    }
    return builder.toString();
  }

  @Override
  public Bitmap loadBitmap(ImageCache cache) {
    if(TextUtils.isEmpty(filePath)) {
      Log.info("FileImage","file path is null, please prepare the file path is valid");
      return null;
    }
    // A missing file returns null before any cache lookup, so a deleted file is not served from
    // cache.
    if (!new File(filePath).exists()) {
      Log.info("FileImage","file is not exists, please prepare the file path is valid");
      return null;
    }
    Bitmap bitmap = cache.getBitmapFromMemoryCache(getCacheKey());
    if (bitmap == null) {
      bitmap = cache.getBitmapFromDiskCache(getDiskKey(), reqWidth, reqHeight, null);
      if (bitmap == null) {
        // Copies the file into the disk cache, then rereads it so the decoded bitmap gets the
        // requested scaling.
        cache.addToDiskCache(getDiskKey(), this.filePath);
        bitmap = cache.getBitmapFromDiskCache(getDiskKey(), reqWidth, reqHeight, null);
        if (bitmap != null) {
          cache.addBitmapToMemoryCache(getCacheKey(), bitmap);
        }
      } else {
        cache.addBitmapToMemoryCache(getCacheKey(), bitmap);
      }
    }

    return bitmap;
  }

  @Override
  public Bitmap decodeBitmap() {
    Bitmap bitmap = null;
    if (resId != 0) {
      bitmap = BitmapFactory.decodeResource(GlobalData.getContext().getResources(), resId);
    }
    return bitmap;
  }

  @Override
  public void showBitmap(ImageView img, Bitmap bitmap) {
  }

  @Override
  public String getCacheKey() {
    return buildCacheKey();
  }

  public String getDiskKey() {
    return buildCacheKey();
  }
}
