package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * The drawable half of BQMMBitmapCache, sized in bytes: a bitmap drawable counts its pixels, any
 * other drawable one byte.
 */
final class DrawableLruCache extends LruCache<String, Drawable> {

    DrawableLruCache(BQMMBitmapCache cache, int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Drawable value) {
        if (value instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
            if (bitmap != null) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return 1;
    }
}
