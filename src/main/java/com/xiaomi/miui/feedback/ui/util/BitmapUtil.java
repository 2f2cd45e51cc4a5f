/*
 * Loads screenshots and videos as downsampled, EXIF-rotated bitmaps. It writes JPEG-compressed
 * copies of screenshots and turns a bitmap into a masked, covered square thumbnail.
 * getCompressedFile and loadSampleBitmap both route through rotateBitmapByExif, so a bitmap passed
 * in there may be recycled and replaced. Decoding failures, including out-of-memory errors, are
 * logged rather than thrown.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.PathUtil;
import com.xiaomi.miui.feedback.ui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Returns null for a null or missing file or a failed decode. Videos get a micro thumbnail and
     * images are sampled by height: a 2400 px tall image gives 2400/500 = 4, and anything under
     * 500 px gives 0, which is raised to 1.
     */
    public static Bitmap loadSampleBitmap(File file) {
        Bitmap result = null;
        try {
            if ((file == null) || !file.exists()) {
                Log.warning("BitmapUtil", "Screenshot not exist.");
                return result;
            }

            String path = file.getAbsolutePath();
            Log.debug("BitmapUtil", "start to load sample bitmap = " + path);

            if(FileUtil.isVideoFile(path)) {
                result = ThumbnailUtils.createVideoThumbnail(path,
                                        MediaStore.Video.Thumbnails.MICRO_KIND);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set this decode returns no bitmap and only fills
                // outWidth and outHeight.
                BitmapFactory.decodeFile(path, options);
                int sampleSize = (int) (options.outHeight / 500.0);
                options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
                options.inJustDecodeBounds = false;
                result = BitmapFactory.decodeFile(path, options);
            }

            // Runs for video thumbnails too; rotateBitmapByExif passes a null bitmap through
            // unchanged.
            result = rotateBitmapByExif(path, result);
        } catch (IllegalArgumentException e) {
            Log.warning("BitmapUtil", "IllegalArgumentException when loadSampleBitmap", e);
        } catch (Exception e) {
            Log.warning("BitmapUtil", "Exception when loadSampleBitmap", e);
        } catch (OutOfMemoryError e) {
            Log.warning("BitmapUtil", "OutOfMemoryError when loadSampleBitmap", e);
        }
        return result;
    }

    public static File getCompressedFile(File screenshotFile) {
        File result = null;
        // A null input returns null; otherwise the original file is the fallback when no
        // compressed copy exists.
        if (screenshotFile == null) return result;

        String screenshotFileName = screenshotFile.getPath();
        // A path that already contains "compressed_" is treated as a finished copy and reused as
        // is; otherwise a new timestamped name is built in PathUtil.imageDir.
        if (!screenshotFileName.contains("compressed_")) {
            screenshotFileName = PathUtil.imageDir
                    + File.separator + "compressed_"
                    + System.currentTimeMillis() + ".jpg";
            BitmapUtil.compressAndSaveScreenshot(
                    screenshotFile.getPath(), screenshotFileName);
        }
        result = new File(screenshotFileName);
        // If compression failed and wrote nothing, the caller gets the original file instead.
        result = result.exists() ? result : screenshotFile;

        return result;
    }

    public static Bitmap rotateBitmapByExif(String path, Bitmap bitmap) {
        int degree = 0;

        try {
            degree = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);

            // Only the three rotation orientations are mapped; a missing tag (-1), normal or
            // flipped orientations all mean no rotation.
            if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (degree == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (degree == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            } else {
                degree = 0;
            }

            if (degree != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree,
                        bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap spareBitmap = bitmap;
                // Rotating by 90 or 270 about the center yields a bitmap with width and height
                // swapped.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same instance, so the old bitmap is recycled only
                // when a new one was made; callers must use the returned bitmap, not the one they
                // passed.
                if (spareBitmap != bitmap) {
                    spareBitmap.recycle();
                }
            }
        } catch (Exception e) {
            Log.warning("BitmapUtil", "ExifInterface error:", e);
            degree = 0;
        }

        return bitmap;
    }

    /**
     * Returns the largest centered square: a 1080x1920 bitmap gives delta 1080 and y = 420, so the
     * rect is (0, 420, 1080, 1500).
     */
    public static Rect getCenterSquareRect(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();

        int delta = 0;
        int x = 0;
        int y = 0;

        if (w > h) {
            delta = h;
            x = (w - h) / 2;
        } else if (w < h) {
            delta = w;
            y = (h - w) / 2;
        } else {
            delta = w;
        }

        return new Rect(x, y, x + delta, y + delta);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap, so recycling the result also affects the
        // drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();

        // The drawable needs a positive intrinsic width and height here, or createBitmap throws.
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap applyScreenshotMask(Context ctx, Bitmap source) {
        Drawable screenshotCover =
                ctx.getDrawable(R.drawable.screenshot_cover);
        Drawable screenshotMask =
                ctx.getDrawable(R.drawable.screenshot_mask);
        Rect coverRect = new Rect(0, 0,
                screenshotCover.getIntrinsicWidth(), screenshotCover.getIntrinsicHeight());

        // The output takes the cover drawable's intrinsic size, and the source is scaled into it.
        Bitmap result = Bitmap.createBitmap(coverRect.width(), coverRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Clears the new bitmap to transparent so that only the mask's pixels count for SRC_IN.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        screenshotMask.setBounds(coverRect);
        // The mask must be drawn before the source: SRC_IN keeps source pixels only where the mask
        // has already painted, and on an empty canvas nothing would show.
        screenshotMask.draw(canvas);

        Rect sourceRect = BitmapUtil.getCenterSquareRect(source);
        canvas.drawBitmap(source, sourceRect, coverRect, paint);

        screenshotCover.setBounds(coverRect);
        // The cover is drawn last with default blending, so it sits on top of the masked picture.
        screenshotCover.draw(canvas);

        return result;
    }

    public static void compressAndSaveScreenshot(String filePath, String outputPath) {
        Log.debug("BitmapUtil", "start compressAndSaveScreenshotFile:" + filePath + " --> " + outputPath);

        Bitmap sBitmap = null;
        FileOutputStream fos = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only decode returns null; sBitmap gets its real value from the second
            // decode.
            sBitmap = BitmapFactory.decodeFile(filePath, options);
            // Samples by width: a 1440 px wide image gives 2, and anything under 720 px gives 1.
            int sampleSize = (int) (options.outWidth / 720.0);
            options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            options.inJustDecodeBounds = false;
            sBitmap = BitmapFactory.decodeFile(filePath, options);

            sBitmap = rotateBitmapByExif(filePath, sBitmap);

            // A failed decode leaves no output file, and getCompressedFile then falls back to the
            // original.
            if (sBitmap != null) {
                fos = new FileOutputStream(outputPath);
                if (sBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
                    fos.flush();
                }
            }
        } catch (FileNotFoundException e) {
            Log.warning("BitmapUtil", "FileNotFoundException when compressAndSaveScreenshotFile", e);
        } catch (IOException e) {
            Log.warning("BitmapUtil", "IOException when compressAndSaveScreenshotFile", e);
        } catch (OutOfMemoryError e) {
            Log.warning("BitmapUtil", "OutOfMemoryError when compressAndSaveScreenshotFile", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.warning("BitmapUtil", "IOException when compressAndSaveScreenshotFile.close()", e);
                }
            }
            // The bitmap is used only here, so it is recycled once it has been written or the
            // write has failed.
            if (sBitmap != null && !sBitmap.isRecycled()) {
                sBitmap.recycle();
            }
        }
    }
}
