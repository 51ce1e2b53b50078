/*
 * Frame loop for an AnimatedImageSpan's AnimatedGifDrawable: each run shows the next frame and
 * posts itself again.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Handler;

final class GifFrameTicker implements Runnable {
	GifFrameTicker(AnimatedImageSpan span, Handler handler) {
		this.span = span;
		this.handler = handler;
	}

	@Override
	public final void run() {
		((AnimatedGifDrawable) span.mDrawable).nextFrame();
		// The duration is read after nextFrame, so the delay is that of the frame just shown.
		handler.postDelayed(this,
				((AnimatedGifDrawable) span.mDrawable).getFrameDuration());
	}

	final AnimatedImageSpan span;

	private final Handler handler;
}
