/*
 * Eases the button's progress toward targetProgress. Each frame moves it by the animated fraction
 * of the remaining gap, then redraws.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

final class ProgressStepListener implements AnimatorUpdateListener {
	ProgressStepListener(AnimDownloadProgressButton button) {
		this.button = button;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		float percent = ((Float) animation.getAnimatedValue()).floatValue();
		// With progress 20, target 60 and fraction 0.5, progress becomes 40; a later frame at
		// fraction 0.8 gives 40 + 20 × 0.8 = 56.
		button.progress = button.progress + (button.targetProgress - button.progress) * percent;
		button.invalidate();
	}

	final AnimDownloadProgressButton button;
}
