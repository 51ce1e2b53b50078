/*
 * Process-wide singleton memory cache for decoded images, keyed by URL or key string. Bitmaps go
 * to one LruCache and drawables to a second. Drawables added through addImageToCache are also
 * tracked by weak reference, so getImageFromMemCache can still return one after LRU eviction while
 * other code keeps it alive. A static helper decodes image files at a reduced sample size.
 */
package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 缓存bitmap类,使用LruCache算法缓存图片
 */
public class BQMMBitmapCache {
	/**
	 * Weak references let the garbage collector reclaim drawables no longer held anywhere; stale
	 * entries are pruned only when looked up.
	 */
	private final HashMap<String, WeakReference<Drawable>> mRefCache = new HashMap<String, WeakReference<Drawable>>();
	private static BQMMBitmapCache mBQMMBitmapCache = null;
	private LruCache<String, Bitmap> mLruCache = null;
	private LruCache<String, Drawable> mDrawableCache = null;
	
	/**
	 * Each cache's budget is one eighth of the maximum heap. The bitmap cache counts bytes, so a
	 * 256 MB heap gives it 33,554,432.
	 */
	private BQMMBitmapCache() {
		mLruCache = new BitmapLruCache(this, (int) (Runtime.getRuntime()
				.maxMemory() / 8));
		mDrawableCache = new DrawableLruCache(this, (int) (Runtime.getRuntime()
				.maxMemory() / 8));
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static BQMMBitmapCache getInstance() {
		if (mBQMMBitmapCache == null) {
			mBQMMBitmapCache = new BQMMBitmapCache();
		}
		return mBQMMBitmapCache;
	}

	/**
	 * LruCache.put returns the value previously stored under the key, or null, and may evict least
	 * recently used entries to stay within budget.
	 */
	public Bitmap put(String url, Bitmap bitmap) {
		return mLruCache.put(url, bitmap);
	}

	public Bitmap get(String url) {
		return mLruCache.get(url);
	}
	
	public Drawable getDrawable(String url) {
		return mDrawableCache.get(url);
	}
	
	public Drawable putDrawable(String key, Drawable bitmap) {
		return mDrawableCache.put(key, bitmap);
	}

	/**
	 * Removing and re-inserting marks the entry most recently used and stores a fresh drawable
	 * built from the shared constant state, so the caller gets its own instance rather than the
	 * one held in the cache.
	 */
	public Drawable getImageFromMemCache(String key) {
		Drawable bitmap = null;
		if (mDrawableCache != null) {
			bitmap = mDrawableCache.remove(key);
			if (bitmap != null) {
				Drawable newBitmap = bitmap.getConstantState().newDrawable();
				mDrawableCache.put(key, newBitmap);
				return newBitmap;
			}
		}
		// Falls back to the weak reference when the LRU missed; a cleared reference is dropped
		// from the map and null is returned. A drawable recovered here is not put back into the
		// LRU.
		WeakReference<Drawable> bitmapReference = mRefCache.get(key);
		if ((bitmapReference != null)
				&& ((bitmap = bitmapReference.get()) == null))
			mRefCache.remove(key);
		return bitmap;
	}

	public void addImageToCache(final String url, Drawable bitmap) {
		// First write wins: an existing entry is kept and the new drawable is ignored, and the get
		// also marks that entry recently used.
		if (mDrawableCache == null || mDrawableCache.get(url) != null)
			return;
		mDrawableCache.put(url, bitmap);
		mRefCache.put(url, new WeakReference<Drawable>(bitmap));
	}

	public void removeImageFromCache(final String url) {
		if (mRefCache != null)
			mRefCache.remove(url);
		if (mDrawableCache != null)
			mDrawableCache.remove(url);
	}

	/**
	 * Empties only the drawable and weak-reference caches; the bitmap LRU keeps its contents.
	 */
	public void clearCaches() {
		mDrawableCache.evictAll();
		mRefCache.clear();
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still covers the requested size,
	 * null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int sampleSize = 1;
		// Doubles the sample size while the next halving still meets both requested sizes. For a
		// 1000x800 file and a 200x200 request, 2 gives 500x400 and 4 gives 250x200, but 8 would
		// give 125 wide, so 4 is used.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
