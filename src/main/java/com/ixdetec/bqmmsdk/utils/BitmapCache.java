/*
 * Process-wide bitmap cache. getInstance creates the single instance lazily under the class lock.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public final class BitmapCache {
    private static BitmapCache instance = null;
    private LruCache<String, Bitmap> bitmapLruCache = null;

    private BitmapCache() {
        // Budget is one eighth of the VM heap limit, counted in bytes; for example, a 256 MB limit
        // gives 32 MB.
        int max_size = (int) (Runtime.getRuntime().maxMemory() / 8);
        bitmapLruCache = new BitmapLruCache(this, max_size);
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public final Bitmap putBitmap(String key, Bitmap value) {
        // LruCache.put returns the bitmap previously stored under the key, or null if there was
        // none.
        return bitmapLruCache.put(key, value);
    }

    public final Bitmap getBitmap(String key) {
        return bitmapLruCache.get(key);
    }
}
