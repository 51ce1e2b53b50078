/*
 * On each animation frame, gets the two dot alphas for the animator's integer value from
 * AnimDownloadProgressButton and applies them to the button's paints.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

final class ColorAlphaAnimListener implements AnimatorUpdateListener {
	ColorAlphaAnimListener(AnimDownloadProgressButton button,
			ValueAnimator valueAnimator) {
		this.button = button;
		animator = valueAnimator;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		// Reads the animator stored at construction rather than the callback argument.
		int curValue = ((Integer) this.animator.getAnimatedValue()).intValue();
		int alphaB = AnimDownloadProgressButton.firstDotAlpha(curValue);
		int alphaC = AnimDownloadProgressButton.secondDotAlpha(curValue);

		// Paint.setColor also sets alpha from the color, so the alphas must be applied after it or
		// they would be overwritten.
		button.firstPaint.setColor(button.paintColor);
		button.secondPaint.setColor(button.paintColor);
		button.firstPaint.setAlpha(alphaB);
		button.secondPaint.setAlpha(alphaC);
	}

	final AnimDownloadProgressButton button;

	private final ValueAnimator animator;
}
