package com.ixdetec.bqmmsdk.loader;

import com.ixdetec.bqmmsdk.image.ImageManager;

/**
 * Fetches an image into the image cache ahead of other downloads, and tells the callback its
 * local file.
 */
public class ImageLoader {

	public interface Callback extends ImageManager.DownloadCallback {
	}

	public static void loadImage(String url, String stance, Callback callback, String emojiGuid, String packageGuid) {
		ImageManager.submitHighPriority(url, stance, callback, emojiGuid, packageGuid);
	}
}
