/*
 * Collects image-loading settings through chained setters and hands them to Glide, which
 * center-crops, resizes to the given width and height, and shows the placeholder and error
 * resources. setUrl and setImageView must be called before load, since load passes both straight
 * to Glide. The static helpers append thumbnail query parameters to URLs that match a fixed
 * storage host string, using sizes from ScreenUtil.
 */
package com.miui.bugreport.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xiaomi.miui.feedback.ui.util.ScreenUtil;

public class ImageLoader {
    private String url;
    private ImageView imageView;
    private int width;
    private int height;
    private int placeholderResId;
    private int errorResId;

    public ImageLoader setErrorResId(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public ImageLoader setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageLoader setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public ImageLoader setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageLoader setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public ImageLoader setUrl(String url) {
        this.url = url;
        return this;
    }

    public void load(Context context) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .centerCrop()
                .override(width, height);
        Glide.with(context)
                .asDrawable()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Both sizes stay 0 when ScreenUtil has no instance, and the URL is then still rewritten, with
     * w=0 and h=0.
     */
    public static String getThumbnailUrl(String oldUrl) {
        int longSide = 0;
        int shortSide = 0;
        ScreenUtil screenUtil = ScreenUtil.getInstance();
        if (screenUtil != null) {
            longSide = screenUtil.getShortSidePx();
            shortSide = screenUtil.getLongSidePx();
        }
        String newUrl = buildThumbnailUrl(oldUrl, longSide, shortSide);
        return newUrl;
    }

    /**
     * Empty or null URLs, and URLs without the host marker, are returned unchanged.
     */
    public static String buildThumbnailUrl(String oldUrl, int longSide, int shortSide) {
        String newUrl = oldUrl;
        if (TextUtils.isEmpty(oldUrl)) {
            return newUrl;
        }
        if (oldUrl.contains("fds.api.xiaomi")) {
            // Picks the separator so existing parameters survive. A matching URL ending in "?a=1"
            // with 1080 and 2400 gains "&thumb=1&w=1080&h=2400"; without "?" it gains
            // "?thumb=1&w=1080&h=2400".
            String addHead = oldUrl.contains("?") ? "&" : "?";
            newUrl += addHead + "thumb=1&w=" + longSide + "&h=" + shortSide;
        }
        return newUrl;
    }
}
