package com.ixdetec.bqmmsdk.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class holds our in-memory bitmap and drawable caches.
 */
public final class BitmapCache {
  // A LruCache: each keyed bitmap is cached with LRU reference state
  private LruCache<String, Bitmap> bitmapCache = null;
  private LruCache<String, BitmapDrawable> drawableCache = null;
  /**
   * Lazy singleton, created on the first getInstance call.
   */
  private static BitmapCache instance = null;
  /**
   * Holds a weak reference to each drawable that addDrawable stores.
   */
  private final HashMap<String, WeakReference<BitmapDrawable>> weakDrawableCache =
          new HashMap<String, WeakReference<BitmapDrawable>>();
  // A list of References to Bitmaps we can possibly reuse again
  HashSet<SoftReference<Bitmap>> reusableBitmaps;

  /**
   * Decodes at full size, because inSampleSize stays 1. The bounds-only pass fills outWidth and
   * outHeight, which canUseForInBitmap needs to judge whether a reusable bitmap is big enough.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		options.inSampleSize = 1;

		// Decode into the memory of a reusable bitmap when one fits
		if (AppUtils2.isHoneycombOrLater()) {
			// The decoded bitmap is made mutable so that it can itself serve later as an inBitmap
			// target.
			options.inMutable = true;
			Bitmap bitmap = getInstance().findReusableBitmap(options);

			if (bitmap != null) {
				options.inBitmap = bitmap;
			}
		}
		// This must be reset before decoding. While it is still true, decodeFile fills only the
		// bounds and returns no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

  /**
   * Returns the first live, mutable candidate that fits, and takes it out of the set. Cleared or
   * immutable entries are dropped during the scan. Returns null when the set is absent or empty.
   */
  private Bitmap findReusableBitmap(BitmapFactory.Options options) {
  	Bitmap bitmap = null;
    if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
      synchronized (reusableBitmaps) {
        final Iterator<SoftReference<Bitmap>> iterator
            = reusableBitmaps.iterator();
        Bitmap item;

        while (iterator.hasNext()) {
          synchronized (reusableBitmaps) {
            item = iterator.next().get();
            if (null != item && item.isMutable()) {
              if (canUseForInBitmap(item, options)) {
                bitmap = item;
                // Remove from reusable set so it can't be used again.
                iterator.remove();
                break;
              }
            } else {
              iterator.remove();
            }
          }
        }
      }
    }
    return bitmap;
  }
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static boolean canUseForInBitmap(
      Bitmap candidate, BitmapFactory.Options targetOptions) {
  	boolean retval = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // From Android 4.4 (KitKat) onward we can re-use if the byte size of
      // the new bitmap is smaller than the reusable bitmap candidate
      // allocation byte count.
      int width = targetOptions.outWidth / targetOptions.inSampleSize;
      int height = targetOptions.outHeight / targetOptions.inSampleSize;
      int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
      retval = byteCount <= candidate.getAllocationByteCount();
    } else {
      // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
      retval = candidate.getWidth() == targetOptions.outWidth
          && candidate.getHeight() == targetOptions.outHeight
          && targetOptions.inSampleSize == 1;
    }
    return retval;
  }

  /**
   * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
   */
  private static int getBytesPerPixel(Bitmap.Config config) {
    if (config == Bitmap.Config.ARGB_8888) {
      return 4;
    } else if (config == Bitmap.Config.RGB_565) {
      return 2;
    } else if (config == Bitmap.Config.ARGB_4444) {
      return 2;
    } else if (config == Bitmap.Config.ALPHA_8) {
      return 1;
    }
    // Any other config is counted as 1 byte per pixel.
    return 1;
  }
 
  // private constructor
  private BitmapCache() {
  	if (AppUtils2.isHoneycombOrLater()) {
      reusableBitmaps =
          new HashSet<SoftReference<Bitmap>>();
    }
  	// The budget is in bytes, because sizeOf returns bytes. A 64 MB heap limit gives 8 MB, and
  	// each of the two caches gets its own eighth.
  	bitmapCache = new LruCache<String, Bitmap>( (int) (Runtime.getRuntime().maxMemory() / 8)) {
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			} 
    };

		drawableCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			protected int sizeOf(String key, BitmapDrawable value) {
                //计算每个图片所占用的内存大小
                if (Build.VERSION.SDK_INT < 19) {
                    MmLog.d("field mRowBytes:" + value.getBitmap().getRowBytes() + ",field mHeight：" + value.getBitmap().getHeight());
                    return value.getBitmap().getRowBytes() * value.getBitmap().getHeight();
                }else{
                    MmLog.d("getByteCount:" + value.getBitmap().getByteCount());
                    return value.getBitmap().getByteCount();
                }
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
					BitmapDrawable newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				// The removed entry is a recycling drawable, so notify it
				// that it has been removed from the memory cache
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Only plain BitmapDrawables are offered for reuse; recycling drawables are
					// handled in this branch instead.
					if (oldValue instanceof RecyclingBitmapDrawable) {
						if (!((RecyclingBitmapDrawable) oldValue).isRecycled()) {
							((RecyclingBitmapDrawable) oldValue).setIsCached(false);
						}
					} else {
						// The removed entry is a standard BitmapDrawable
						if (AppUtils2.canUseForInBitmap(oldValue.getBitmap())) {
							synchronized (reusableBitmaps) {
								reusableBitmaps.add(new SoftReference<Bitmap>(
										oldValue.getBitmap()));
							}
						}
					}
				}
			}

			
		};
  }
  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized BitmapCache getInstance() {
    if(instance == null)
      instance = new BitmapCache();
    return instance;
  }
 
  /**
   * Returns the bitmap previously stored under the key, or null.
   */
  public Bitmap putBitmap(String key, Bitmap bitmap) {
    // add to bitmap memory cache
  	return this.bitmapCache.put(key, bitmap);
  }
 
  public Bitmap getBitmap(String key) {
    return this.bitmapCache.get(key);
  }

  public BitmapDrawable getDrawable(String key) {
    return this.drawableCache.get(key);
  }

  public Drawable putDrawable(String key, BitmapDrawable value) {
  	return this.drawableCache.put(key, value);
  }

  public void addDrawable(String url, BitmapDrawable drawable) {
		// Add this drawable to our mem cache
		if((this.drawableCache != null) && (this.drawableCache.get(url) == null)){
			this.drawableCache.put(url, drawable);
			this.weakDrawableCache.put(url, new WeakReference<BitmapDrawable>(drawable));
		}
	}
}
