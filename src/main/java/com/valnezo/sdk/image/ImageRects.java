/*
 * Computes where an image sits when fitted and centred inside a destination, keeping its aspect
 * ratio.
 */
package com.valnezo.sdk.image;

import android.graphics.Rect;

/**
 * Computes image clipping bounds.
 * 
 */
public class ImageRects {
	/**
	 * Computes the subset of destination that will obtain pixels.
	 */
	public static Rect computeFitToCenter(final int srcW, final int srcH,
			final int dstW, final int dstH, final Rect output) {
		// Source 100x50 into 200x200 gives scaledH 100, a margin of 50 and the rect (0, 50, 200,
		// 150). Source 50x100 gives scaledH 400, so the width margin is 50 and the rect is (50, 0,
		// 150, 200).
		final float scaledH = (float) dstW / srcW * srcH;
		if (scaledH <= dstH) {
			final int clippedH = Math.round((dstH - scaledH) / 2.0f);
			output.left = 0;
			output.top = clippedH;
			output.right = dstW;
			output.bottom = dstH - clippedH;
		} else {
			final int clippedW = Math.round((dstW - srcW * ((float) dstH / srcH)) / 2.0f);
			output.left = clippedW;
			output.top = 0;
			output.right = dstW - clippedW;
			output.bottom = dstH;
		}
		return output;
	}
}
