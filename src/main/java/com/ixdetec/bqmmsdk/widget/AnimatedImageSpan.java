/*
 * Places an AnimatedGifDrawable in text and advances it with GifFrameTicker on the main looper;
 * the drawable is told which view to redraw.
 */
package com.ixdetec.bqmmsdk.widget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

/**
 * A GIF in a text, played while started.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

	final Drawable mDrawable;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GifFrameTicker ticker;

	public AnimatedImageSpan(AnimatedGifDrawable drawable, View view) {
		super(ALIGN_BOTTOM);
		mDrawable = drawable;
		drawable.setView(view);
		ticker = new GifFrameTicker(this, handler);
	}

	public void start() {
		// Any pending tick is removed first, so calling start twice never leaves two tick chains;
		// a GIF of one frame or none is never ticked.
		handler.removeCallbacks(ticker);
		if (((AnimatedGifDrawable) mDrawable).getFrameCount() > 1) {
			handler.postDelayed(ticker, ((AnimatedGifDrawable) mDrawable).getFrameDuration());
		}
	}

	public void stop() {
		handler.removeCallbacks(ticker);
	}

	@Override
	public Drawable getDrawable() {
		return mDrawable;
	}
}
