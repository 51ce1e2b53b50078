package com.ixdetec.bqmmsdk.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that knows whether the memory cache still holds it, and whether its bitmap
 * has been recycled.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private boolean cached;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setIsCached(boolean isCached) {
		cached = isCached;
	}

	public boolean isRecycled() {
		Bitmap bitmap = getBitmap();
		return bitmap == null || bitmap.isRecycled();
	}
}
