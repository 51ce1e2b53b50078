/*
 * LruCache of bitmaps whose budget is measured in bytes rather than entry count.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    final BQMMBitmapCache cache;

    BitmapLruCache(BQMMBitmapCache cache, int maxSize) {
        super(maxSize);
        this.cache = cache;
    }

    /**
     * The BitmapCache argument is not stored, so the back-reference stays null.
     */
    BitmapLruCache(BitmapCache cache, int maxSize) {
        super(maxSize);
        this.cache = null;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(value);
    }

    /**
     * Bytes per row times rows; a 100x100 ARGB_8888 bitmap has 400-byte rows and counts as 40,000.
     */
    private static int bitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
