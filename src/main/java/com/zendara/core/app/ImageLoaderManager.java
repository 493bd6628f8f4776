/*
 * Keeps one Volley ImageLoader for the process, backed by a BitmapCache that callers can also
 * reach to clear. getInstance builds it on the first call, synchronized. The constructor needs
 * App.getContext, so App.onCreate must have run before the first call.
 */
package com.zendara.core.app;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley image loader for the process, over a memory cache that screens clear when they go
 * away or memory runs low.
 */
public class ImageLoaderManager {

    private static ImageLoaderManager instance;

    /**
     * The budget is an eighth of the heap limit in bytes, e.g. a 64 MB max memory gives an 8 MB
     * cache; sizeOf counts bytes to match.
     */
    private final BitmapCache cache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
    private final ImageLoader imageLoader;

    private ImageLoaderManager() {
        imageLoader = new ImageLoader(Volley.newRequestQueue(App.getContext()), cache);
    }

    public static synchronized ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public BitmapCache getCache() {
        return cache;
    }

    public static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Each entry weighs its bitmap's byte count, so eviction follows memory use rather
            // than the number of images.
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

        /**
         * Drops every bitmap; later loads miss the memory cache.
         */
        public void clear() {
            evictAll();
        }
    }
}
