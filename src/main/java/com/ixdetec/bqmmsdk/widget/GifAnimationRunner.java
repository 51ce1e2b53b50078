/*
 * A self-rescheduling frame ticker. Each run advances the span's AnimatedGifDrawable by one frame,
 * then posts itself again after that frame's duration, looping until its callbacks are removed.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Handler;

final class GifAnimationRunner implements Runnable {

	final AnimatedImageSpan span;
	private final Handler handler;

	GifAnimationRunner(AnimatedImageSpan span, Handler handler) {
		this.span = span;
		this.handler = handler;
	}

	public final void run() {
		((AnimatedGifDrawable) this.span.mDrawable).nextFrame();
		this.handler.postDelayed(this, ((AnimatedGifDrawable) this.span.mDrawable).getFrameDuration());
	}
}
