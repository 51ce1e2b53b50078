/*
 * Shows one decoded GIF frame at a time, scaled into a square of the given size. An outside timer
 * calls nextFrame and reads getFrameDuration to pace playback. The view is held weakly so the
 * drawable does not keep it alive.
 */
package com.ixdetec.bqmmsdk.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A GIF drawn frame by frame; each nextFrame shows the next one and redraws the view showing it.
 */
public class AnimatedGifDrawable extends Drawable {

	private final GifDecoder decoder;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int frameIndex = 0;
	private WeakReference<View> viewRef;

	public AnimatedGifDrawable(byte[] gifData, int size) {
		decoder = new GifDecoder(gifData);
		setBounds(0, 0, size, size);
	}

	public void setView(View view) {
		viewRef = new WeakReference<View>(view);
	}

	public int getFrameCount() {
		return decoder.getFrameCount();
	}

	public void nextFrame() {
		if (decoder.getFrameCount() == 0) {
			return;
		}
		// Wraps around: with 4 frames, index 3 goes to 0. postInvalidate works from any thread and
		// asks for a redraw on the UI thread.
		frameIndex = (frameIndex + 1) % decoder.getFrameCount();
		View view = viewRef == null ? null : viewRef.get();
		if (view != null) {
			view.postInvalidate();
		}
	}

	/**
	 * The delay of the frame shown, at least 100 ms.
	 */
	public int getFrameDuration() {
		if (decoder.getFrameCount() == 0) {
			return 100;
		}
		// Example: a delay of 20 or 0 becomes 100; an empty GIF also reports 100.
		return Math.max(100, decoder.getFrame(frameIndex).delay);
	}

	@Override
	public void draw(Canvas canvas) {
		if (decoder.getFrameCount() == 0) {
			return;
		}
		canvas.drawBitmap(decoder.getFrame(frameIndex).image, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Intrinsic size follows the bounds, so anything measuring the drawable sees the
		// constructor's square size.
		Rect bounds = getBounds();
		return bounds.width();
	}

	@Override
	public int getIntrinsicHeight() {
		Rect bounds = getBounds();
		return bounds.height();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
