/*
 * Charges each cached bitmap its byte size instead of counting entries, so maxSize acts as a byte
 * budget.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    BitmapLruCache(BitmapCache cache, int maxSize) {
        super(maxSize);
    }

    private static int sizeOfBitmap(Bitmap bitmap) {
        // A bitmap 100 pixels high with 400 bytes per row counts as 40,000 toward maxSize.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected final int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(value);
    }
}
