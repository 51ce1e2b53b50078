/*
 * Draws a remotely loaded image, showing a placeholder until ApiResponse delivers a FrameSequence
 * and a failure drawable if loading fails. c$2 stores the sequence and, for animations, three
 * full-size bitmaps, then onLoaded starts a FrameTask on the HeavyExecutor. Each FrameTask decodes
 * one frame file and composites it by GIF disposal rules. It swaps the result into currentFrame,
 * schedules the next step through an InvalidateTask after the frame delay, and asks
 * DrawableInvalidator to redraw. The generation counter ties every task to the latest chain start,
 * so a new start ends older chains.
 */
package com.valnezo.sdk.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.valnezo.executor.HeavyExecutor;
import com.valnezo.executor.TaskCallback;
import com.valnezo.executor.Threads;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.sdk.cache.FrameSequence;
import com.valnezo.sdk.codec.gif.FrameControl;
import com.valnezo.sdk.codec.gif.GifDecoder;
import com.valnezo.sdk.widget.search.gif.GifGridView;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

import java.io.File;
import java.lang.ref.WeakReference;

public final class GifDrawable extends Drawable {

	private final String url, extra;

	/**
	 * Bumped each time a frame chain starts; tasks carrying an older value stop at their next
	 * check.
	 */
	private int generation = Integer.MIN_VALUE;
	private final RectF dstRect = new RectF();
	private int cornerRadius = 0;
	private Bitmap maskBitmap = null;
	private boolean centerCrop = false;

	/**
	 * Set by c$2 on success and cleared by load; while null, the size and frames are unknown.
	 */
	FrameSequence imageSource;

	/**
	 * c$2 allocates these three only for animated sources. The composite accumulates frames, and
	 * pushFrame swaps backBuffer and currentFrame so draw reads a finished copy.
	 */
	Bitmap compositeBitmap;
	Bitmap backBuffer;
	Bitmap currentFrame;
	private int frameIndex = 0;

	private final Matrix matrix = new Matrix();
	/**
	 * Left, top, right and bottom of the last frame that asked to be restored to background; it is
	 * cleared before the next frame when needsClear is set.
	 */
	private final int[] dirtyRect = new int[] { -1, 0, 0, 0 };
	/**
	 * SRC mode makes the clear rectangle replace pixels, alpha included, with the background color
	 * instead of blending over them.
	 */
	private final Paint clearPaint = new Paint();
	private Canvas maskCanvas = null;
	private Paint cornerPaint = null;
	private final Rect targetRect = new Rect();
	private Paint maskPaint = null;

	/**
	 * Notified once, on first success or failure, then set to null.
	 */
	TaskCallback loadCallback;
	private boolean loaded, active;
	boolean failed;
	private final Drawable placeholder, failureDrawable;
	private boolean needsClear = false;

	public GifDrawable(String url, String extra, Resources res,
					   boolean loadingIncrease, GifGridView.ImageSpec spec) {
		// When loadingIncrease is true, both the loading and failure drawables come from
		// resources; otherwise neither is shown.
		this(url, extra, loadingIncrease ? res
				.getDrawable(TitleBarLayout.getInstance().loadingRes) : null,
				loadingIncrease ? res.getDrawable(TitleBarLayout.getInstance().loadFailureRes)
						: null, spec);
	}

	private GifDrawable(String url, String extra, Resources res,
						boolean increase, Drawable placeholder,
						GifGridView.ImageSpec spec) {
		// increase picks the slot the supplied drawable fills. True makes it the placeholder and
		// takes the failure drawable from resources; false does the reverse.
		this(url, extra, (increase) ? placeholder : res
				.getDrawable(TitleBarLayout.getInstance().loadingRes), (increase) ? res
				.getDrawable(TitleBarLayout.getInstance().loadFailureRes)
				: placeholder, spec);
	}

	private GifDrawable(String url, String extra, Drawable placeholder,
						Drawable failureDrawable, GifGridView.ImageSpec spec) {
		this.url = url;
		this.extra = extra;
		loaded = false;
		active = true;
		this.placeholder = placeholder;
		this.failureDrawable = failureDrawable;
		loadCallback = spec != null ? new c$1(this, TaskCallback.ExecType.UI, spec) : null;
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		load();
	}

	public static GifDrawable create(String url, Resources res,
									 boolean hasPlaceholder, Drawable placeholder,
									 boolean hasFailure, Drawable failureDrawable,
									 GifGridView.ImageSpec spec) {
		// Caller-supplied drawables win, and any slot not supplied falls back to resources; a null
		// url yields no drawable.
		if (url != null) {
			if (hasPlaceholder && hasFailure) {
				return new GifDrawable(url, null, placeholder, failureDrawable,
						spec);
			} else if (hasPlaceholder) {
				return new GifDrawable(url, null, res, true, placeholder, spec);
			} else if (hasFailure) {
				return new GifDrawable(url, null, res, false, failureDrawable,
						spec);
			}
			return new GifDrawable(url, null, res, true, spec);
		}
		return null;
	}

	private synchronized void load() {
		// Resetting here makes a reload after a lost file show the placeholder until the new
		// sequence arrives.
		failed = false;
		imageSource = null;
		if (url != null) {
			if (loaded) {
				loaded = false;
			}
			ApiResponse.load(url, extra, new c$2(this, TaskCallback.ExecType.Heavy));
		} else {
			// Without a url there is nothing to fetch, so the drawable counts as loaded at once.
			if (!loaded) {
				loaded = true;
				if (loadCallback != null) {
					loadCallback.callSuccess();
					loadCallback = null;
				}
			}
		}
	}

	final synchronized void onLoaded() {
		// Only the first load fires loadCallback; later reloads just restart the animation.
		if (!loaded) {
			loaded = true;
			if (loadCallback != null) {
				loadCallback.callSuccess();
				loadCallback = null;
			}
		}
		if (active) {
			// A fresh generation ends any chain still running from before a reload.
			HeavyExecutor.runTask(new FrameTask(this, ++generation));
		}
	}

	public final void pushFrame(Bitmap source) {
		Canvas canvas = new Canvas(backBuffer);
		// Clearing first stops the older frame left in this buffer from showing through
		// transparent areas.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(source, 0, 0, null);
		Bitmap newComposite = currentFrame;
		currentFrame = backBuffer;
		backBuffer = newComposite;
	}

	@Override
	public final void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int width = bounds.width();
		int height = bounds.height();
		// Failure takes precedence, then the placeholder while loading, then the current frame.
		if (failed) {
			if (failureDrawable != null) {
				failureDrawable.setBounds(DensityUtils.fitRect(
						failureDrawable.getIntrinsicWidth(),
						failureDrawable.getIntrinsicHeight(), width, height,
						targetRect));
				failureDrawable.draw(canvas);
			}
		} else if (!loaded && placeholder != null) {
			placeholder.setBounds(DensityUtils.fitRect(
					placeholder.getIntrinsicWidth(),
					placeholder.getIntrinsicHeight(), width, height, targetRect));
			placeholder.draw(canvas);
		} else if (loaded && currentFrame != null) {
			matrix.reset();
			// Scale to the width first, then compare heights. Example: with 200x100 bounds and a
			// 100x100 frame, the scale is 2 and the scaled height is 200. Center crop keeps scale
			// 2 and shifts up 50. Fit switches to scale 1 and shifts right 50.
			float scale = ((float) width) / currentFrame.getWidth();
			float scaledHeight = scale * currentFrame.getHeight();
			if (centerCrop) {
				if (scaledHeight > height) {
					matrix.postScale(scale, scale);
					matrix.postTranslate(0, (height - scaledHeight) / 2);
				} else {
					scale = ((float) height) / currentFrame.getHeight();
					matrix.postScale(scale, scale);
					matrix.postTranslate((width - currentFrame.getWidth()
							* scale) / 2, 0);
				}
			} else {
				if (scaledHeight <= height) {
					matrix.postScale(scale, scale);
					matrix.postTranslate(0, (height - scaledHeight) / 2);
				} else {
					scale = ((float) height) / currentFrame.getHeight();
					matrix.postScale(scale, scale);
					matrix.postTranslate((width - currentFrame.getWidth()
							* scale) / 2, 0);
				}
			}
			// The round rect is painted into the mask, and the frame is drawn over it with SRC_IN
			// so only pixels inside the rect remain. The mask is then drawn to the canvas.
			if (cornerRadius > 0 && maskBitmap != null
					&& !maskBitmap.isRecycled() && maskCanvas != null) {
				dstRect.left = 0;
				dstRect.top = 0;
				dstRect.right = width;
				dstRect.bottom = height;
				maskCanvas.drawRoundRect(dstRect, cornerRadius, cornerRadius,
						cornerPaint);
				maskCanvas.drawBitmap(currentFrame, matrix, maskPaint);
				canvas.drawBitmap(maskBitmap, 0, 0, null);
			} else {
				canvas.drawBitmap(currentFrame, matrix, null);
			}
		}
	}

	@Override
	public final void setAlpha(int alpha) {
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Paints are created lazily once; a radius of zero or less releases the mask on the next
	 * setBounds.
	 */
	public final void setCornerRadius(int radius) {
		cornerRadius = radius;
		if (radius > 0) {
			if (cornerPaint == null) {
				cornerPaint = new Paint();
			}
			if (maskPaint == null) {
				maskPaint = new Paint();
				maskPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN));
			}
			ensureMaskBitmap();
		}
	}

	public final void setCenterCrop(boolean centerCrop) {
		this.centerCrop = centerCrop;
	}

	/**
	 * Keeps the mask the size of the bounds. Empty bounds leave an existing mask untouched, and a
	 * size change recycles and replaces it.
	 */
	private void ensureMaskBitmap() {
		if (cornerRadius > 0) {
			Rect bounds = getBounds();
			int width = bounds.right - bounds.left;
			int height = bounds.bottom - bounds.top;
			if (width > 0 && height > 0) {
				if (maskBitmap == null) {
					maskBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					maskCanvas = new Canvas(maskBitmap);
				} else if (maskBitmap.getWidth() != width
						|| maskBitmap.getHeight() != height) {
					maskBitmap.recycle();
					maskBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					maskCanvas = new Canvas(maskBitmap);
				}
			}
		} else if (maskBitmap != null) {
			maskCanvas = null;
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}

	@Override
	public final void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		ensureMaskBitmap();
	}

	@Override
	public final void setBounds(Rect bounds) {
		// Routes through the four-int overload so the mask is resized on either path.
		setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public final int getIntrinsicWidth() {
		if (imageSource == null) {
			return super.getIntrinsicWidth();
		}
		return imageSource.getWidth();
	}

	@Override
	public final int getIntrinsicHeight() {
		if (imageSource == null) {
			return super.getIntrinsicHeight();
		}
		return imageSource.getHeight();
	}

	public final synchronized void setActive(boolean isVisible) {
		// Only a hidden-to-visible change starts a chain; hiding just clears the flag, and running
		// tasks stop at their next check.
		if (!this.active && isVisible) {
			HeavyExecutor.runTask(new FrameTask(this, ++generation));
		}
		active = isVisible;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final boolean isFailed() {
		return failed;
	}

	static final class FrameTask implements Runnable {
		private final WeakReference<GifDrawable> owner;
		private final int generation;

		private FrameTask(GifDrawable gifDrawable, int generation) {
			owner = new WeakReference<GifDrawable>(gifDrawable);
			this.generation = generation;
		}

		@Override
		public final void run() {
			GifDrawable callee = owner.get();
			if (callee == null) {
				return;
			}
			// Runs only for the current chain of a loaded, visible drawable that has a callback;
			// otherwise the chain ends here.
			if (callee.loaded && callee.active
					&& generation == callee.generation
					&& callee.getCallback() != null) {
				FrameSequence source = callee.imageSource;
				if (source == null) {
					return;
				}
				File file = source.getFile(callee.frameIndex);
				// A missing frame file triggers a full reload, which restarts the chain from
				// onLoaded.
				if (file == null || !file.exists()) {
					Log.w("DTApi", "Image file lost, reloading...");
					callee.load();
					return;
				}
				Bitmap frame;
				String path = file.getAbsolutePath();
				frame = BitmapCache.get(path);
				if (source.isAnimated()) {
					// Read before the index advances, so the wait after drawing frame n is frame
					// n's own delay.
					int delay = source.getDelay(callee.frameIndex);
					if (frame == null) {
						frame = GifDecoder.decode(file.getAbsolutePath());
						BitmapCache.put(path, frame);
					}
					if (frame == null) {
						// A failed decode retries the same frame after one second.
						scheduleNext(1000);
						return;
					}
					int frameIndex = callee.frameIndex;
					boolean needsClear = callee.needsClear;
					int[] dirtyRect = callee.dirtyRect;
					source = callee.imageSource;
					Bitmap compositeBitmap = callee.compositeBitmap;
					Paint clearPaint = callee.clearPaint;
					// 按上一帧的处置方式清理画布，并记录本帧需要恢复为背景色的区域
					if (frameIndex == 0) {
						Canvas canvas = new Canvas(compositeBitmap);
						canvas.drawColor(
								source.getBackgroundColor(frameIndex),
								PorterDuff.Mode.SRC);
					} else if (needsClear) {
						Canvas canvas = new Canvas(compositeBitmap);
						clearPaint.setColor(source
								.getBackgroundColor(frameIndex - 1));
						canvas.drawRect(dirtyRect[0], dirtyRect[1],
								dirtyRect[2], dirtyRect[3], clearPaint);
					}
					needsClear = false;
					// Records this frame's area for clearing before the next one. Example: offsets
					// (10, 20) and a 30x40 frame give dirtyRect [10, 20, 40, 60].
					if (source.getDisposal(frameIndex) == FrameControl.DisposalMethod.RESTORE_TO_BACKGROUND_COLOR) {
						int[] offsets = source.getOffset(frameIndex);
						dirtyRect[0] = offsets[0];
						dirtyRect[1] = offsets[1];
						dirtyRect[2] = offsets[0] + frame.getWidth();
						dirtyRect[3] = offsets[1] + frame.getHeight();
						needsClear = true;
					}
					callee.needsClear = needsClear;
					frameIndex = callee.frameIndex;
					source = callee.imageSource;
					compositeBitmap = callee.compositeBitmap;
					int[] offsets = source.getOffset(frameIndex);
					FrameControl.DisposalMethod disposalMethod = source
							.getDisposal(frameIndex);
					switch (disposalMethod) {
					// Draws onto a copy so the stored composite is unchanged for the next frame.
					case RESTORE_TO_PREVIOUS:
						Bitmap previous = compositeBitmap.copy(
								Bitmap.Config.ARGB_8888, true);
						compositeBitmap = previous;
						break;
					default:
						break;
					}
					Canvas canvas = new Canvas(compositeBitmap);
					canvas.drawBitmap(frame, offsets[0], offsets[1], null);
					callee.pushFrame(compositeBitmap);
					// Wraps to 0 after the last frame; with 5 frames the index runs 0 to 4 and
					// repeats.
					callee.frameIndex = callee.frameIndex < (callee.imageSource
							.getFrameCount() - 1) ? callee.frameIndex + 1 : 0;
					// Rechecked because setActive or a reload may have changed state during
					// decoding; a delay of zero or less becomes 100 ms.
					if (callee.loaded && callee.active
							&& generation == callee.generation) {
						scheduleNext(delay > 0 ? delay : 100);
					}
				} else {
					// Static images skip compositing; the decoded bitmap becomes currentFrame
					// directly, and nothing more is scheduled on success.
					if (frame == null) {
						frame = BitmapFactory.decodeFile(file.getAbsolutePath());
						BitmapCache.put(path, frame);
					}
					if (frame != null) {
						callee.currentFrame = frame;
					} else {
						scheduleNext(1000);
					}
				}
				// Every branch reaching here requests a redraw, a failed decode included.
				DrawableInvalidator.register(callee);
			}
		}

		/**
		 * The delay runs on Threads.backgroundHandler. InvalidateTask then rechecks state and
		 * submits a new FrameTask with the same generation to HeavyExecutor.
		 */
		private void scheduleNext(int threshold) {
			Threads.backgroundHandler.postDelayed(new InvalidateTask(owner,
					generation), threshold);
		}
	}

	static final class InvalidateTask implements Runnable {
		private final WeakReference<GifDrawable> owner;
		private final int generation;

		private InvalidateTask(WeakReference<GifDrawable> owner, int generation) {
			this.owner = owner;
			this.generation = generation;
		}

		@Override
		public final void run() {
			GifDrawable callable = owner.get();
			if (callable != null && callable.loaded && callable.active
					&& generation == callable.generation
					&& callable.getCallback() != null) {
				HeavyExecutor.runTask(new FrameTask(callable, generation));
			}
		}
	}
}
