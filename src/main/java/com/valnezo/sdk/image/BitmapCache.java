package com.valnezo.sdk.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

/**
 * Memory cache for Bitmap instances.
 * 
 */
public class BitmapCache {
	// Capacity is an eighth of the heap, counted in units of 1000 bytes.
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory()*0.000125)) {
		@Override
		protected int sizeOf(final String key, final Bitmap value) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Sizes use the same 1000-byte units as the capacity. A 100x100 ARGB_8888 bitmap
				// of 40000 bytes counts as 40, and anything under 1000 bytes counts as 0.
				return value.getAllocationByteCount() / 1000;
			}
			return value.getByteCount() / 1000;
		}

		@Override
		protected void entryRemoved(final boolean evicted, final String key, final Bitmap oldValue, final Bitmap newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
		}
	};

	public static void put(final String key, final Bitmap value) {
		// LruCache rejects null values; a failed decode is simply not cached.
		if (value == null) return;
		memoryCache.put(key, value);
	}

	public static Bitmap get(final String key) {
		return memoryCache.get(key);
	}
}
