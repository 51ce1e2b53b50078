package com.ixdetec.bqmmsdk.gif;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Reads a GIF and hands out its frames one after the other.
 */
public interface GifDecoder {

	/**
	 * Where the decoder gets its frame bitmaps and work buffers from.
	 */
	interface Allocator {

		Bitmap createBitmap(int width, int height, Bitmap.Config config);

		byte[] allocateBytes(int length);

		int[] allocateInts(int length);
	}

	int read(InputStream inputStream, int contentLength);

	int getFrameCount();

	void advance();

	int getCurrentFrameIndex();

	Bitmap getNextFrame();

	int getFrameDelay();
}
