/*
 * Frames are played through two handoffs. A background thread decodes a frame, then the main
 * thread advances the drawable, redraws the view and schedules the next decode after the frame's
 * duration. The drawing and loading flags keep at most one decode per span in flight and halt the
 * cycle between stopDraw and startDraw.
 */
package com.ixdetec.bqmmsdk.widget.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An emoji or sticker in a message text, played frame by frame from its decoded GIF. Frames are
 * read off the main thread; the view is redrawn when each one is ready.
 */
public class BQMMAnimatedImageSpan extends DynamicDrawableSpan {

	/**
	 * One thread is shared by every span, so the frame decodes of all spans run one after another.
	 */
	private static final ExecutorService FRAME_LOADER = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final BQMMAnimatedGifDrawable gifDrawable;
	private final ViewCallback callback;
	private boolean drawing = false;
	private boolean loading = false;

	/**
	 * Redraws the view that shows the span.
	 */
	public static class ViewCallback {
		private final WeakReference<View> viewRef;

		public ViewCallback(View view) {
			viewRef = new WeakReference<View>(view);
		}

		public void invalidate() {
			View view = viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}

	private final Runnable frameLoaded = new Runnable() {
		@Override
		public void run() {
			// Clearing loading first lets the next nextFrame run start another decode.
			loading = false;
			gifDrawable.nextFrame();
			callback.invalidate();
			scheduleNextFrame();
		}
	};

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// A run that arrives while a decode is still pending, such as one from a startDraw
			// before the first frame is ready, does nothing; frameLoaded reschedules once the
			// decode lands.
			if (!drawing || loading) {
				return;
			}
			loading = true;
			FRAME_LOADER.execute(new Runnable() {
				@Override
				public void run() {
					gifDrawable.loadNextFrame();
					MAIN.post(frameLoaded);
				}
			});
		}
	};

	public BQMMAnimatedImageSpan(final BQMMAnimatedGifDrawable gifDrawable, final ViewCallback callback) {
		super(ALIGN_BOTTOM);
		this.gifDrawable = gifDrawable;
		this.callback = callback;
		// Set before the first decode, so an early startDraw cannot queue a second decode;
		// frameLoaded clears it.
		loading = true;
		FRAME_LOADER.execute(new Runnable() {
			@Override
			public void run() {
				gifDrawable.loadFirstFrame();
				MAIN.post(frameLoaded);
			}
		});
	}

	private void scheduleNextFrame() {
		// Removing first leaves at most one pending nextFrame; an image with a single frame is
		// never rescheduled.
		MAIN.removeCallbacks(nextFrame);
		if (drawing && gifDrawable.getNumberOfFrames() > 1) {
			MAIN.postDelayed(nextFrame, gifDrawable.getFrameDuration());
		}
	}

	public void startDraw() {
		drawing = true;
		scheduleNextFrame();
	}

	public void stopDraw() {
		drawing = false;
		MAIN.removeCallbacks(nextFrame);
	}

	@Override
	public Drawable getDrawable() {
		return gifDrawable.getDrawable();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			// The drawable's full height sits above the baseline with nothing below, e.g. bounds
			// bottom 48 gives ascent and top -48; the width is bounds.right.
			fm.ascent = -rect.bottom;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// Shifts the canvas so the drawable's bottom rests on the line's bottom, as ALIGN_BOTTOM
		// asks.
		canvas.translate(x, bottom - drawable.getBounds().bottom);
		drawable.draw(canvas);
		canvas.restore();
	}
}
