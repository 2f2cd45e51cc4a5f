/*
 * Loads bitmaps into ImageViews on background tasks, checking the memory cache under a per-key
 * lock before decoding, and shows a result only if the view is still bound to the task that
 * produced it. That binding lives in the view's drawable: an AsyncDrawable holds a weak
 * BitmapWorkerTask reference and a CreateDrawable holds its CreateDrawableTask, and each task's
 * getAttachedImageView compares itself with what the view currently shows. Bitmaps up to 4608
 * pixels on each side are set directly, while larger ones get a placeholder while a tiled drawable
 * is built in the background. runningTaskCount is shared by all workers.
 */
package com.miui.bugreport.imageworker.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.miui.bugreport.imageworker.bitmap.image.BaseImage;
import com.miui.bugreport.imageworker.common.AsyncTaskUtils;
import com.miui.bugreport.imageworker.common.CommonUtils;
import com.xiaomi.miui.feedback.sdk.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like using a memory
 * cache, running the work in a background thread and setting a placeholder
 * image.
 */
public class ImageWorker {

    /**
     * 在后台线程创建大图的TiledDrawable，避免在主线程创建时卡顿
     */
    private class CreateDrawableTask extends AsyncTask<Void, Void, Drawable> {
        /**
         * Held weakly so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private Bitmap bitmap;
        private BaseImage image;

        public CreateDrawableTask(ImageView imageView, Bitmap bitmap, BaseImage image) {
            this.bitmap = bitmap;
            this.image = image;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        /**
         * showBitmap runs even when the view is no longer attached, with a null view. The drawable
         * is set only if the view is still bound and tiling succeeded; otherwise the placeholder
         * stays.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            ImageView imageView = getAttachedImageView();
            if (image != null) {
                image.showBitmap(imageView, bitmap);
            }
            if (imageView != null && result != null) {
                imageView.setImageDrawable(result);
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable drawable = null;
            // 4608 is the same bound setImage uses to pick this path. OutOfMemoryError is caught
            // so the task returns null instead of failing on the worker thread.
            try {
                drawable = CommonUtils.createTiledDrawable(context.getResources(), bitmap,
                        4608);
            } catch (OutOfMemoryError e) {
                Log.warning(TAG, "error: " + e.getMessage());
            }
            return drawable;
        }

        /**
         * If a newer setImage has replaced the CreateDrawable, the view no longer points here, so
         * a stale result is dropped.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            if (this == getCreateDrawableTask(imageView)) {
                return imageView;
            }
            return null;
        }
    }

    /**
     * The actual AsyncTask that will asynchronously process the image.
     */
    private class BitmapWorkerTask extends AsyncTask<BaseImage, Void, Bitmap> {
        private WeakReference<ImageView> imageViewReference;
        private BaseImage image;
        ImageWorker imageWorker;

        /**
         * AsyncTask calls onCancelled instead of onPostExecute, so this balances the increment
         * from onPreExecute.
         */
        @Override
        protected void onCancelled(Bitmap value) {
            runningTaskCount--;
        }

        @Override
        protected Bitmap doInBackground(BaseImage... params) {
            image = params[0];
            Bitmap bitmap = null;
            // Tasks for the same key serialize here: the first decodes and caches the bitmap, and
            // a later one waits and then finds it in memory. A null key yields no lock, so nothing
            // is loaded and null is returned.
            final Object lock = getLock(image.getCacheKey());
            if (lock != null) {
                synchronized (lock) {
                    bitmap = imageWorker.imageCache.getBitmapFromMemoryCache(image.getCacheKey());

                    // Decoding is skipped if the task was cancelled, the view was rebound to
                    // another task, or the worker is in WORK_STATE_STOP.
                    if (bitmap == null && !isCancelled() && getAttachedImageView() != null && imageWorker.workState != WORK_STATE_STOP) {
                        bitmap = imageWorker.processBitmap(image);
                    }
                    // A memory hit is also put back, which just replaces the same entry.
                    if (bitmap != null && imageWorker.imageCache != null) {
                        // 将加载的图片放入内存缓存中
                        imageWorker.imageCache.addBitmapToMemoryCache(image.getCacheKey(), bitmap);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            runningTaskCount--;
            // A bitmap loaded before cancellation or a stop stays in the memory cache but is not
            // shown.
            if (isCancelled() || imageWorker.workState == WORK_STATE_STOP) {
                bitmap = null;
            }

            final ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                imageWorker.displayBitmap(imageView, bitmap, image);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runningTaskCount++;
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            // The view counts as attached only if its current AsyncDrawable points to this very
            // task.
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView thru async task
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * 仅仅使用弱引用，避免异步任务执行完成后仍持有对worker task的引用
         */
        private WeakReference<BitmapWorkerTask> workerTaskReference;

        /**
         * Returns null once the task has been collected.
         */
        public BitmapWorkerTask getWorkerTask() {
            return workerTaskReference.get();
        }
    }

    /**
     * 在后台创建drawable期间设置到imageview上的占位drawable，用于识别imageview当前绑定的创建任务
     */
    private static class CreateDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder on the view does not keep the task alive after it finishes.
         */
        private final WeakReference<CreateDrawableTask> taskReference;

        public CreateDrawable(Resources res, Bitmap bitmap, CreateDrawableTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<CreateDrawableTask>(task);
        }

        public CreateDrawableTask getTask() {
            return taskReference.get();
        }
    }

    private static final String TAG = "ImageWorker";

    private static final int WORK_STATE_STOP = 3;

    /**
     * One lock object per cache key, shared by all workers. Access is guarded by getLock's static
     * synchronization.
     */
    private static Map<String, Object> keyLocks = new HashMap<String, Object>();

    protected Context context;

    protected ImageCache imageCache;

    private boolean fadeInEnabled = false;

    private int loadingImageResource;

    private int workState;

    /**
     * 当前活跃加载图片的任务数
     */
    private static volatile int runningTaskCount = 0;

    /**
     * Returns null for a null view or for any drawable that is not an AsyncDrawable.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getWorkerTask();
            }
        }

        return null;
    }

    private static CreateDrawableTask getCreateDrawableTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof CreateDrawable) {
                final CreateDrawable createDrawable = (CreateDrawable) drawable;
                return createDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * Static synchronized, so the get-or-create is atomic and two callers with the same key always
     * get the same object.
     */
    private static synchronized Object getLock(String key) {
        if (key == null) {
            return null;
        }
        Object lock = keyLocks.get(key);
        if (lock != null) {
            return lock;
        }
        lock = new Object();
        keyLocks.put(key, lock);
        return lock;
    }

    /**
     * Called when the processing is complete and the final bitmap should be set on the ImageView.
     *
     * @param bitmap
     * @param imageView
     */
    private void setImage(ImageView imageView, Bitmap bitmap, BaseImage image) {
        // For example, 4000x3000 is set directly, but 5000x2000 takes the tiled path because its
        // width exceeds 4608.
        if (bitmap.getWidth() <= 4608 && bitmap.getHeight() <= 4608) {
            if (image != null) {
                image.showBitmap(imageView, bitmap);
            }
            imageView.setImageBitmap(bitmap);
        } else {
            // 大图在后台线程创建TiledDrawable，避免在UI线程创建时卡顿
            // 先设置一个CreateDrawable作为占位，用于确认异步创建完成时imageview仍绑定该任务
            CreateDrawable createDrawable;
            Bitmap bitmap2;

            // The placeholder is the image's own getBitmap result, else the loading resource, else
            // the full bitmap itself.
            Bitmap loadingBitmap = image == null ? null : getLoadingBitmap(image);
            if (loadingBitmap == null) {
                bitmap2 = bitmap;
            } else {
                bitmap2 = loadingBitmap;
            }
            final CreateDrawableTask task = new CreateDrawableTask(imageView, bitmap, image);
            createDrawable = new CreateDrawable(context.getResources(), bitmap2, task);
            // The placeholder must be on the view before the task runs, or the task's
            // getAttachedImageView would not find itself.
            imageView.setImageDrawable(createDrawable);
            AsyncTaskUtils.execute(1, task);
        }
    }

    /**
     * getBitmap is given the cache and may go out of memory. In that case the loading resource is
     * decoded instead.
     */
    private Bitmap getLoadingBitmap(BaseImage image) {
        Bitmap bitmap = null;
        try {
            bitmap = image.getBitmap(imageCache);
        } catch (OutOfMemoryError e) {
            Log.warning(TAG, "OutOfMemoryError when getLoadingBitmap", e);
        }

        // decodeResource can also return null, in which case setImage falls back to the full
        // bitmap.
        if (bitmap == null) {
            return BitmapFactory.decodeResource(context.getResources(), loadingImageResource);
        }
        return bitmap;
    }

    /**
     * 在UI 线程 ，在获得结果后， 设置
     *
     * @param imageView Any {@link android.widget.ImageView}
     * @param bitmap The bitmap to associate with {@link android.widget.ImageView}
     */
    private void displayBitmap(ImageView imageView, Bitmap bitmap, BaseImage image) {
        // With fade-in on, showBitmap runs here and again inside setImage for bitmaps within the
        // size bound.
        if (fadeInEnabled) {
            if (image != null) {
                image.showBitmap(imageView, bitmap);
            }
            setImage(imageView, bitmap, image);
        } else {
            setImage(imageView, bitmap, image);
        }
    }

    /**
     * On OutOfMemoryError the memory cache is emptied to free space and null is returned, so the
     * task caches nothing and leaves the view unchanged.
     */
    protected Bitmap processBitmap(BaseImage image) {
        try {
            return image.loadBitmap(imageCache);
        } catch (OutOfMemoryError e) {
            Log.warning(TAG, e.toString());
            imageCache.clearMemoryCache();
            return null;
        }
    }
}
