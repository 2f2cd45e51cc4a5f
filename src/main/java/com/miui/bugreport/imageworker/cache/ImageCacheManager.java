/*
 * Hands out one ImageCache per params.uniqueName, building it on the first request and returning
 * that same instance afterwards, so later params that reuse a name have no effect.
 */
package com.miui.bugreport.imageworker.cache;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCacheManager {
    protected static Map<String, ImageCache> instances = new ConcurrentHashMap<String, ImageCache>();

    public static ImageCache getImageCache(Context context, ImageCache.ImageCacheParams params) {
        ImageCache imageCache;
        // The lookup and put share one lock, so two callers with the same name cannot both build a
        // cache.
        synchronized (instances) {
            imageCache = instances.get(params.uniqueName);
            if (imageCache == null) {
                imageCache = new ImageCache(context, params);
                instances.put(params.uniqueName, imageCache);
            }
        }
        return imageCache;
    }
}
