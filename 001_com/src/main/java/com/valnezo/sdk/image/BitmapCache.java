/*
 * Shares one process-wide LRU cache of decoded bitmaps keyed by string; here the keys are frame
 * file paths.
 */
package com.valnezo.sdk.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public final class BitmapCache {

	/**
	 * Capacity is max heap divided by 8000, counted in units of 1000 bytes, so about one eighth of
	 * the heap; a 268435456-byte heap gives 33554 units.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() * 0.000125)) {

		@Override
		protected final int sizeOf(String key, Bitmap value) {
			if (Build.VERSION.SDK_INT >= 19)
				return value.getAllocationByteCount() / 1000;
			return value.getByteCount() / 1000;
		}

		@Override
		protected final void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
		}
	};

	public static void put(String k, Bitmap v) {
		cache.put(k, v);
	}

	public static Bitmap get(String k) {
		return cache.get(k);
	}
}
