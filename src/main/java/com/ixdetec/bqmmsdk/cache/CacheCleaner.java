package com.ixdetec.bqmmsdk.cache;

import com.ixdetec.bqmmsdk.image.ImageManager;
import com.ixdetec.bqmmsdk.manager.SdkManager;

/**
 * Empties the shared caches: every web GIF with its frames, and the downloaded image files.
 */
public class CacheCleaner {

	public static void clear() {
		SdkManager.getInstance().clearGifCache(true);
		ImageManager.clearCache();
	}
}
