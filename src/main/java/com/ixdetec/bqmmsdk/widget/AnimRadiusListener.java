/*
 * Moves the button's progress toward targetProgress on each animation frame.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.ValueAnimator;

final class AnimRadiusListener implements ValueAnimator.AnimatorUpdateListener {

	final AnimDownloadProgressButton button;

	AnimRadiusListener(AnimDownloadProgressButton button) {
		this.button = button;
	}

	public final void onAnimationUpdate(ValueAnimator animation) {
		float f = ((Float) animation.getAnimatedValue()).floatValue();
		// Adds fraction f of the remaining gap. For example, progress 20, target 60 and f 0.5 give
		// 40. Later frames apply f to the smaller gap that is left.
		this.button.progress = (f * (this.button.targetProgress - this.button.progress) + this.button.progress);
		this.button.invalidate();
	}
}
