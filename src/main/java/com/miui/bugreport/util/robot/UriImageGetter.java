/*
 * Supplies drawables for img tags when HTML is converted into text for a TextView. getDrawable
 * returns a UriDrawable at once and asks Glide to load the image into it. Glide's callbacks swap
 * the loaded drawable in and re-set the TextView's text so the span is laid out again. Loaded
 * bitmaps go into a static LRU cache keyed by URI string and shared by all instances, so a
 * repeated source is served from memory. When setFilePath is called before getDrawable, every
 * source resolves to that local file with thumbnail size limits.
 */
package com.miui.bugreport.util.robot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.util.ScreenUtil;

import java.io.File;

public class UriImageGetter implements Html.ImageGetter {
    private Context context;
    private TextView textView;
    private String filePath;

    // Get memory class of this device, exceeding this amount will throw an
    // OutOfMemory exception.
    final static int maxMemory = (int) Runtime.getRuntime().maxMemory();

    /**
     * The budget is one eighth of the heap ceiling in bytes; for example, a 256 MB maximum gives a
     * 32 MB cache. sizeOf below also reports bytes, so entries are weighed in the same unit as
     * this limit.
     */
    final static int cacheSize = maxMemory / 8;

    /**
     * The cache is static, so it outlives each getter and is shared across TextViews.
     */
    private static LruCache<String, BitmapDrawable> bitmapCache = new LruCache<String, BitmapDrawable>(
            cacheSize) {
        @Override
        protected int sizeOf(String key, BitmapDrawable drawable) {
            if (drawable == null) {
                // A null value falls back to LruCache's default size of one unit per entry.
                return super.sizeOf(key, drawable);
            }
            Bitmap bitmap = drawable.getBitmap();
            // The cache size will be measured in bytes rather than number
            // of items.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API 19 and later count the bitmap's allocation size, which can exceed its pixel
                // bytes when the bitmap is reused. Older levels use the byte count or rowBytes
                // times height.
                return BitmapKitKat.sizeOf(bitmap);
            } else if (Build.VERSION.SDK_INT >= 12) {
                return BitmapHoneycombMR1.sizeOf(bitmap);
            } else {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
    };

    public UriImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * This lock belongs to each instance while the cache is static, so two getters do not exclude
     * each other.
     */
    private Object lock = new Object();

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public Drawable getDrawable(String source) {
        Log.debug("UriImageGetter", "source: " + source);
        if (TextUtils.isEmpty(source)) {
            return getEmptyDrawable();
        }

        Uri uri;
        if (!TextUtils.isEmpty(filePath)) {
            uri = Uri.fromFile(new File(filePath));
        } else {
            uri = Uri.parse(source);
        }
        final UriDrawable drawable = new UriDrawable(uri);

        // If it is an image already loaded by glide before
        synchronized (lock) {
            // On a cache hit the bitmap is attached synchronously and the text is re-set, without
            // any Glide request.
            final BitmapDrawable cachedBitmap = getCachedBitmap(uri
                    .toString());
            if (cachedBitmap != null) {
                Log.debug("UriImageGetter", "get BitmapDrawable from cache!");
                // Use Bitmap
                updateView(drawable, cachedBitmap);
                return drawable;
            }

            // Load file
            Log.debug("UriImageGetter", "uri: " + uri.toString());

            //如果是本地图片，将图片尺寸限制在屏幕（短边-长边）的三分之一以内；
            // 如果是服务器返回的图片，尺寸限制在（屏幕短边 - 屏幕长边的两倍）以内
            int maxWidth = !TextUtils.isEmpty(filePath) ? SizeHolder.thumbWidth :
                    ScreenUtil.getInstance().getShortSidePx();
            // Local files are capped at one third of each screen side, and remote images at the
            // short side by twice the long side. For a 1080x2400 screen that gives 360x800 for
            // local files and 1080x4800 for remote ones, which centerCrop then fills.
            int maxHeight = !TextUtils.isEmpty(filePath) ? SizeHolder.thumbHeight :
                    ScreenUtil.getInstance().getLongSidePx() * 2;

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_product_pic_big)
                    .error(R.drawable.default_pic_small_inverse)
                    .centerCrop().override(maxWidth, maxHeight);
            // The UriDrawable is the Glide target. into returns before the load finishes, so the
            // caller receives a drawable that is still empty, and its bounds are set later in
            // updateDrawable.
            Glide.with(context)
                    .asDrawable().load(uri).apply(options)
                    .into(drawable);
            return drawable;
        }
    }

    /**
     * Loads the default image for an empty source. It does not change filePath.
     */
    private UriDrawable getEmptyDrawable() {
        // The cache key is this parsed URI's string, the same key onResourceReady stores under, so
        // a later empty source reuses the first load.
        Uri uri = Uri.parse("");
        final UriDrawable drawable = new UriDrawable(uri);

        // If it is an image already loaded by glide before
        synchronized (lock) {
            final BitmapDrawable cachedBitmap = getCachedBitmap(uri.toString());
            if (cachedBitmap != null) {
                // Use Bitmap
                updateView(drawable, cachedBitmap);
                return drawable;
            }

            Glide.with(context)
                    .asDrawable()
                    .load(R.drawable.default_pic_small_inverse)
                    .into(drawable);
            return drawable;
        }
    }

    /**
     * Returns the cached drawable or null; the lookup also marks the entry as recently used.
     */
    public BitmapDrawable getCachedBitmap(String key) {
        BitmapDrawable drawable = null;
        if (bitmapCache.get(key) != null) {
            drawable = bitmapCache.get(key);
            if (drawable != null) {
                return drawable;
            }
        }
        return drawable;
    }

    public void cacheBitmap(String uri, BitmapDrawable drawable) {
        if (drawable != null) {
            bitmapCache.put(uri, drawable);
        }
    }

    /**
     * Re-setting the same text makes the TextView measure its image spans again so the new bounds
     * take effect. A null drawable leaves the view unchanged.
     */
    private void updateView(UriDrawable drawable, Drawable dra) {
        Log.debug("UriImageGetter", "updateView!");
        if (dra != null) {
            drawable.updateDrawable(dra);
            textView.setText(textView.getText());
        }
    }

    /**
     * Acts both as the span's drawable and as the Glide target, drawing whichever inner drawable
     * was last handed to updateDrawable.
     */
    class UriDrawable extends BitmapDrawable implements com.bumptech.glide.request.target.Target<Drawable> {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        protected Drawable drawable;
        private Uri uri;

        public UriDrawable(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onLoadStarted(@Nullable Drawable drawable) {
            Log.debug("UriImageGetter", "onLoadStarted!");
            updateView(this, drawable);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable drawable) {
            Log.debug("UriImageGetter", "onLoadFailed!");
            updateView(this, drawable);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable drawable) {

        }

        @Override
        public void onResourceReady(@NonNull Drawable drawable, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
            Log.debug("UriImageGetter", "onResourceReady!");
            updateView(this, drawable);
            // Only BitmapDrawable resources are cached; other drawable types are shown but not
            // stored.
            if (drawable instanceof BitmapDrawable) {
                cacheBitmap(uri.toString(), (BitmapDrawable) drawable);
            }
        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {

        }

        @Override
        public void removeCallback(@NonNull SizeReadyCallback cb) {

        }

        @Nullable
        @Override
        public Request getRequest() {
            return null;
        }

        @Override
        public void setRequest(@Nullable Request request) {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        /**
         * Draws nothing until updateDrawable has supplied an inner drawable, so the span stays
         * blank until then.
         */
        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        /**
         * Sizes both the inner drawable and this wrapper to the inner drawable's intrinsic size,
         * with the top raised 20 px for remote sources and 5 px when filePath is set. For example,
         * a 100x50 remote image gets bounds (0,-20,100,50).
         */
        public void updateDrawable(Drawable drawable) {
            this.drawable = drawable;
            int w = this.drawable.getIntrinsicWidth();
            int h = this.drawable.getIntrinsicHeight();
            if (TextUtils.isEmpty(filePath)) {
                this.drawable.setBounds(0, -20, w, h);
                setBounds(0, -20, w, h);
            } else {
                this.drawable.setBounds(0, -5, w, h);
                setBounds(0, -5, w, h);
            }
        }
    }

    /**
     * The holder defers the screen-size lookup until local-file limits are first needed, then
     * fixes them for the life of the process.
     */
    private static class SizeHolder {
        public static final int thumbWidth = ScreenUtil.getInstance().getShortSidePx() / 3;
        public static final int thumbHeight = ScreenUtil.getInstance().getLongSidePx() / 3;
    }

    @TargetApi(19)
    private static class BitmapKitKat {
        static int sizeOf(Bitmap data) {
            return data.getAllocationByteCount();
        }
    }

    @TargetApi(12)
    private static class BitmapHoneycombMR1 {
        static int sizeOf(Bitmap data) {
            return data.getByteCount();
        }
    }
}
