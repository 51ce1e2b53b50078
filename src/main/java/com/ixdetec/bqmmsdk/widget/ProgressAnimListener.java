/*
 * Copies each frame of a float animation into both of the button's animated values and redraws it,
 * so the two values always stay equal.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

final class ProgressAnimListener implements AnimatorUpdateListener {
	ProgressAnimListener(AnimDownloadProgressButton button) {
		this.button = button;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		button.firstAnimatedValue = ((Float) animation.getAnimatedValue()).floatValue();
		button.secondAnimatedValue = button.firstAnimatedValue;
		button.invalidate();
	}

	final AnimDownloadProgressButton button;
}
