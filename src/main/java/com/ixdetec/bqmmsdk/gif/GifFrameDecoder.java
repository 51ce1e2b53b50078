/*
 * Adapts Glide's GIF decoder to the GifDecoder interface by forwarding each call to one wrapped
 * decoder, with frame bitmaps drawn from the caller's Allocator. Call read first, then advance
 * before each getNextFrame.
 */
package com.ixdetec.bqmmsdk.gif;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * A GifDecoder on Glide's GIF decoder; the frame bitmaps come from the allocator.
 */
public final class GifFrameDecoder implements GifDecoder {

	private final com.bumptech.glide.gifdecoder.GifDecoder decoder;

	public GifFrameDecoder(final Allocator allocator) {
		decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
				new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
					@Override
					public Bitmap obtain(int width, int height, Bitmap.Config config) {
						return allocator.createBitmap(width, height, config);
					}

					// Releases are ignored: Allocator has no way to take a bitmap back, so
					// returned bitmaps stay with whoever allocated them.
					@Override
					public void release(Bitmap bitmap) {
					}
				});
	}

	@Override
	public int read(InputStream inputStream, int contentLength) {
		return decoder.read(inputStream, contentLength);
	}

	@Override
	public int getFrameCount() {
		return decoder.getFrameCount();
	}

	@Override
	public void advance() {
		decoder.advance();
	}

	@Override
	public int getCurrentFrameIndex() {
		return decoder.getCurrentFrameIndex();
	}

	@Override
	public Bitmap getNextFrame() {
		return decoder.getNextFrame();
	}

	/**
	 * The delay of the current frame, in milliseconds.
	 */
	@Override
	public int getFrameDelay() {
		// Uses the current index, so after advance this is the delay of the frame getNextFrame
		// returns.
		return decoder.getDelay(decoder.getCurrentFrameIndex());
	}
}
