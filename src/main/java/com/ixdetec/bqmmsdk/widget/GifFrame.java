/*
 * Holds one decoded GIF frame: its bitmap, its display delay, and the GifDecoder that produced it.
 */
package com.ixdetec.bqmmsdk.widget;

import android.graphics.Bitmap;

final class GifFrame {

	public GifFrame(GifDecoder decoder, Bitmap image, int delay) {
		owner = decoder;
		this.image = image;
		this.delay = delay;
	}

	public Bitmap image;
	public int delay;
	final GifDecoder owner;
}
