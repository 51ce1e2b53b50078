/*
 * Adds motion to DownloadProgressButton. A rise in progress is eased in by a 300 ms animator.
 * While the state is DOWNLOADING and no progress is drawn yet, two dots are painted near the
 * frame's right end, driven by two endlessly repeating 1000 ms animators. Animators start only
 * while attached; attaching restarts the dots if still downloading, and detaching cancels them.
 * Progress, state and text survive a configuration change through SavedState.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * A download button whose progress moves smoothly; while the size is still unknown two dots pulse
 * in the frame.
 */
public class AnimDownloadProgressButton extends DownloadProgressButton {

	float firstAnimatedValue;
	float secondAnimatedValue;
	final Paint firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int paintColor = 0xFFFFFFFF;
	private ValueAnimator dotAnimator;
	private ValueAnimator alphaAnimator;
	private ValueAnimator progressAnimator;

	public AnimDownloadProgressButton(Context context) {
		super(context);
	}

	public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The alpha of the first dot for an animated value of 0..255: up, then down.
	 */
	static int firstDotAlpha(int value) {
		// Example: 0 gives 0, 100 gives 200, 127 gives 254, 200 gives 110 and 255 gives 0.
		return value <= 127 ? value * 2 : (255 - value) * 2;
	}

	/**
	 * The alpha of the second dot: the first one's, half a cycle later.
	 */
	static int secondDotAlpha(int value) {
		// Where the first is 254 (value 127) this is 0, and where the first is 0 this is 254, so
		// the dots fade in turn.
		return 254 - firstDotAlpha(value);
	}

	public void setStateColor(int color) {
		setStateTextColor(color);
	}

	@Override
	public void setState(int state) {
		super.setState(state);
		if (state == DOWNLOADING) {
			startDotAnimation();
		} else {
			stopDotAnimation();
		}
	}

	@Override
	void setProgressValue(float value) {
		// A new value cancels any running step animation, so only the newest request runs.
		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		targetProgress = value;
		// A detached view or a drop, including a reset to 0, jumps straight to the value; only a
		// rise while attached is animated, and on that path progress itself is not written here.
		if (!isAttachedToWindow() || value <= progress) {
			super.setProgressValue(value);
			return;
		}
		progressAnimator = ValueAnimator.ofFloat(0f, 1f);
		progressAnimator.setDuration(300);
		progressAnimator.addUpdateListener(new ProgressStepListener(this));
		progressAnimator.start();
	}

	private void startDotAnimation() {
		// Keeps a second pair of animators from starting when setState(DOWNLOADING) is called
		// again; a detached view waits for onAttachedToWindow.
		if (dotAnimator != null || !isAttachedToWindow()) {
			return;
		}
		dotAnimator = ValueAnimator.ofFloat(0f, 1f);
		dotAnimator.setDuration(1000);
		dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
		dotAnimator.addUpdateListener(new ProgressAnimListener(this));
		dotAnimator.start();
		alphaAnimator = ValueAnimator.ofInt(0, 255);
		alphaAnimator.setDuration(1000);
		alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
		alphaAnimator.addUpdateListener(new ColorAlphaAnimListener(this, alphaAnimator));
		alphaAnimator.start();
	}

	private void stopDotAnimation() {
		if (dotAnimator != null) {
			dotAnimator.cancel();
			dotAnimator = null;
		}
		if (alphaAnimator != null) {
			alphaAnimator.cancel();
			alphaAnimator = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (state == DOWNLOADING) {
			startDotAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopDotAnimation();
		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	void drawProgress(Canvas canvas, RectF frame, float radius) {
		super.drawProgress(canvas, frame, radius);
		// Dots show only before any progress. With a 40 px frame the dot radius is 5, and at
		// firstAnimatedValue 0 the centers sit 30 and 15 px left of the right edge; each unit of
		// the value moves both 10 px right.
		if (progress <= 0 && dotAnimator != null) {
			float dot = frame.height() / 8f;
			float y = frame.centerY();
			float x = frame.right - dot * 6 + dot * 2 * firstAnimatedValue;
			canvas.drawCircle(x, y, dot, firstPaint);
			canvas.drawCircle(x + dot * 3, y, dot, secondPaint);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState saved = new SavedState(super.onSaveInstanceState());
		// Saved as an int, so 42.7 comes back as 42.
		saved.progress = (int) progress;
		saved.state = state;
		saved.currentText = getText() == null ? null : getText().toString();
		return saved;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// Progress is set directly, without animation, before setState, so the redraw that
		// setState asks for already shows it; setState also restarts the dots when the saved state
		// is DOWNLOADING and the view is attached.
		progress = saved.progress;
		setState(saved.state);
		setCurrentText(saved.currentText);
	}

	public static class SavedState extends BaseSavedState {
		int progress;
		int state;
		String currentText;

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in, byte marker) {
			super(in);
			progress = in.readInt();
			state = in.readInt();
			currentText = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(progress);
			out.writeInt(state);
			out.writeString(currentText);
		}
	}
}
