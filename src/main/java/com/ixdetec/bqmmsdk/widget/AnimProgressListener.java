/*
 * Copies each animated float into both of the button's animated-value fields, then invalidates the
 * button so its next draw uses them.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.ValueAnimator;

final class AnimProgressListener implements ValueAnimator.AnimatorUpdateListener {

	final AnimDownloadProgressButton button;

	AnimProgressListener(AnimDownloadProgressButton button) {
		this.button = button;
	}

	public final void onAnimationUpdate(ValueAnimator animation) {
		// Both fields get the same value on every frame.
		float f = ((Float) animation.getAnimatedValue()).floatValue();
		this.button.firstAnimatedValue = f;
		this.button.secondAnimatedValue = f;
		this.button.invalidate();
	}
}
