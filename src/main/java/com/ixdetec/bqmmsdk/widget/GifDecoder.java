/*
 * Decodes all frames when constructed and stores each as a GifFrame, holding an ARGB_8888 copy and
 * that frame's delay. If the read fails, the list stays empty and getFrameCount returns 0.
 */
package com.ixdetec.bqmmsdk.widget;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every frame of a GIF, with its delay, through Glide's decoder.
 */
final class GifDecoder {

	private final List<GifFrame> frames = new ArrayList<GifFrame>();

	GifDecoder(byte[] data) {
		com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
				new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
					@Override
					public Bitmap obtain(int width, int height, Bitmap.Config config) {
						// Each request gets a new bitmap. release does nothing, so discarded
						// bitmaps are left to the garbage collector.
						return Bitmap.createBitmap(width, height, config);
					}

					@Override
					public void release(Bitmap bitmap) {
					}
				});
		if (decoder.read(data) != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK) {
			return;
		}
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			// advance comes before getNextFrame, so the delay is read for the frame that was just
			// rendered.
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			if (frame != null) {
				frames.add(new GifFrame(this, frame.copy(Bitmap.Config.ARGB_8888, false),
						decoder.getDelay(decoder.getCurrentFrameIndex())));
			}
		}
		// Runs after every frame has been copied, so the stored bitmaps do not depend on the
		// decoder.
		decoder.clear();
	}

	int getFrameCount() {
		return frames.size();
	}

	GifFrame getFrame(int index) {
		return frames.get(index);
	}
}
