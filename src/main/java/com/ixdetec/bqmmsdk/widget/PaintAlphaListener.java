/*
 * Drives the button's two dot paints from one integer animation. Each frame maps the animated
 * value through firstDotAlpha and secondDotAlpha to get each dot's alpha.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.ValueAnimator;

final class PaintAlphaListener implements ValueAnimator.AnimatorUpdateListener {

	final AnimDownloadProgressButton button;
	private final ValueAnimator animator;

	PaintAlphaListener(AnimDownloadProgressButton button, ValueAnimator alphaAnim) {
		this.button = button;
		this.animator = alphaAnim;
	}

	public final void onAnimationUpdate(ValueAnimator animation) {
		// Reads the captured animator, not the callback's parameter.
		int value = ((Integer) this.animator.getAnimatedValue()).intValue();
		int firstAlpha = AnimDownloadProgressButton.firstDotAlpha(value);
		int secondAlpha = AnimDownloadProgressButton.secondDotAlpha(value);
		// setColor also sets alpha from the colour, so the alphas are applied after it to take
		// effect.
		this.button.firstPaint.setColor(this.button.paintColor);
		this.button.secondPaint.setColor(this.button.paintColor);
		this.button.firstPaint.setAlpha(firstAlpha);
		this.button.secondPaint.setAlpha(secondAlpha);
	}
}
