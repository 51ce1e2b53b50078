/*
 * Plays an animated or still image as a Drawable. Construction starts a download through
 * ImageCache. Once the image is decoded, markReady allocates the frame buffers and, while playing,
 * starts a FrameTask chain. Each task composes a frame into bufferA, and pushFrame writes that
 * frame into bufferB and swaps it with currentFrame, followed by a redraw request to
 * InvalidateQueue. Each task reschedules itself through RetryTask, and a generation counter raised
 * at every start lets older chains stop on their own. draw shows the error image, the placeholder
 * or the current frame, scaled to fit or crop and optionally clipped to rounded corners.
 */
package com.valnezo.sdk.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.valnezo.task.AsyncCallback;
import com.valnezo.task.AsyncCallback.ExecType;
import com.valnezo.task.MainThread;
import com.valnezo.task.TaskExecutor;
import com.valnezo.sdk.codec.gif.GifDecoder;
import com.valnezo.sdk.codec.gif.FrameControl.DisposalMethod;
import com.valnezo.sdk.helper.AnimatedImage;
import com.valnezo.sdk.helper.ImageCache;
import com.valnezo.sdk.helper.ImageDefaults;
import com.valnezo.sdk.visible.DTOutcomeListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Displays animated images.
 * 
 */
public class GifImageDrawable extends Drawable {
	/**
	 * One animation step. It holds the drawable weakly, so a pending step does not keep it alive,
	 * and it carries the generation it was started under.
	 */
	private static class FrameTask implements Runnable {
		private final WeakReference<GifImageDrawable> drawableRef;
		private final int generation;
		private FrameTask(final GifImageDrawable drawable, final int id) { 
			drawableRef = new WeakReference<GifImageDrawable>(drawable);
			generation = id; 
		}
		@Override
		public void run() {
			// Each guard ends the chain quietly: the drawable was collected, is not ready, is
			// paused, is detached from a view, or has no decoder during a reload. A task is also
			// superseded by a newer generation, e.g. one started at MIN_VALUE+1 after setPlaying
			// has moved the counter to MIN_VALUE+2.
			final GifImageDrawable drawable = drawableRef.get();
            if (drawable == null) return;
            if (!drawable.ready) return;
            if (!drawable.playing) return;
            if (generation != drawable.generation) return;
            Callback callback = drawable.getCallback();
            if (callback == null) return;
            final AnimatedImage decoder = drawable.decoder;
            if (decoder == null) return;
            
	        // A lost frame file triggers loadImage, which clears ready and decoder, so this chain
	        // stops and markReady later starts a fresh one.
	        final File frameFile = decoder.getFrame(drawable.frameIndex);
	        if (frameFile == null || !frameFile.exists()) {
	        	Log.w("DTApi", "Image file lost, reloading...");
	            drawable.loadImage();
	            return;
	        }
	        Bitmap frame;
	        final String cacheKey = frameFile.getAbsolutePath();
	        frame = BitmapCache.get(cacheKey);
	        // Animated images compose into bufferA and keep looping; a still image is shown once
	        // and is not rescheduled after a successful decode.
	        if (decoder.isAnimated()) {
	        	int delayMS = decoder.getDelay(drawable.frameIndex);
	        	if (frame == null) {
		        	frame = GifDecoder.decode(frameFile.getAbsolutePath());
			        BitmapCache.put(cacheKey, frame);
	        	}
	        	// The retry repeats the same frame, because frameIndex has not advanced yet.
	        	if (frame == null) {
	        		scheduleRetry(1000);
	        		return;
	        	}
	            drawable.clearPending = applyDisposal(drawable.frameIndex, drawable.clearPending, drawable.dirtyRect, drawable.decoder, frame, drawable.bufferA, drawable.clearPaint);
	            final Bitmap composed = composeFrame(drawable.frameIndex, drawable.decoder, frame, drawable.bufferA);
	            drawable.pushFrame(composed);

	            // Proceed to next frame.
	            drawable.frameIndex = (drawable.frameIndex < drawable.decoder.getFrameCount() - 1) ? drawable.frameIndex + 1 : 0;
	            // These checks run again because the state may have changed while decoding.
	            // frameIndex already points at the next frame and wraps from the last one to 0,
	            // e.g. with 3 frames it goes 0→1→2→0. A delay of 0 or less becomes 100 ms.
	            if (drawable.ready && drawable.playing && generation == drawable.generation) {
	                scheduleRetry(delayMS > 0 ? delayMS : 100);
	            }
	        } else {
	        	if (frame == null) {
		        	frame = BitmapFactory.decodeFile(frameFile.getAbsolutePath());
			        BitmapCache.put(cacheKey, frame);
	        	}
	            if (frame != null) {
	            	drawable.currentFrame = frame;
	            } else {
	            	scheduleRetry(1000);
	            }
	        }
	        InvalidateQueue.scheduleInvalidate(drawable);
        }

        /**
         * Returns whether the next frame must clear dirtyRect first. Frame 0 resets bufferA to its
         * background colour and drops any clear left over from the previous loop. A pending clear
         * fills dirtyRect with the previous frame's background colour, and clearPaint's SRC mode
         * replaces alpha as well. A RESTORE_TO_BACKGROUND_COLOR frame records its own area: offset
         * (10, 20) with a 30x40 frame gives {10, 20, 40, 60}.
         */
        private boolean applyDisposal(final int frameIndex, final boolean clearPending, final int[] dirtyRect, final AnimatedImage decoder, final Bitmap nextFrame, final Bitmap composingFrame, final Paint paint) {
            boolean nextClearPending;
            if (frameIndex == 0) {
            	new Canvas(composingFrame).drawColor(decoder.getBackgroundColor(0), PorterDuff.Mode.SRC);
            	nextClearPending = false;
            } else {
            	nextClearPending = clearPending;
            }
            
            // Apply disposal.
            if (nextClearPending) {
            	final Canvas bufferCanvas = new Canvas(composingFrame);
            	paint.setColor(decoder.getBackgroundColor(frameIndex - 1));
            	bufferCanvas.drawRect(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3], paint);
            }
            if (decoder.getDisposal(frameIndex) == DisposalMethod.RESTORE_TO_BACKGROUND_COLOR) {
            	final int[] offset = decoder.getOffset(frameIndex);
            	dirtyRect[0] = offset[0];
            	dirtyRect[1] = offset[1];
            	dirtyRect[2] = offset[0] + nextFrame.getWidth();
            	dirtyRect[3] = offset[1] + nextFrame.getHeight();
            	nextClearPending = true;
            } else {
            	nextClearPending = false;
            }
            
            return nextClearPending;
        }
        
        /**
         * RESTORE_TO_PREVIOUS draws onto a copy, so bufferA keeps the picture from before this
         * frame. Every other disposal draws straight into bufferA, which then carries this frame
         * forward.
         */
        private Bitmap composeFrame(final int frameIndex, final AnimatedImage decoder, final Bitmap nextFrame, final Bitmap composingFrame) {
        	Bitmap nextComposingFrame;

        	// Compute frame location.
            final int[] offset = decoder.getOffset(frameIndex);
            
            // Compose screen.
            final DisposalMethod disposalMethod = decoder.getDisposal(frameIndex);
            switch (disposalMethod) {
            case RESTORE_TO_PREVIOUS:
            	nextComposingFrame = composingFrame.copy(Bitmap.Config.ARGB_8888, true);
            	break;
            default:
            	nextComposingFrame = composingFrame;
            	break;
            }
            final Canvas bufferCanvas = new Canvas(nextComposingFrame);
            bufferCanvas.drawBitmap(nextFrame, offset[0], offset[1], null);
            
            return nextComposingFrame;
        }

        /**
         * After the delay, RetryTask checks the guards again and queues a new FrameTask under the
         * same generation.
         */
        private void scheduleRetry(int millis) {
        	MainThread.delayedHandler.postDelayed(new RetryTask(drawableRef, generation), millis);
		}
	}
	
	/**
	 * Shares the weak reference and the generation of the task that scheduled it, so it also stops
	 * once the chain is superseded.
	 */
	private static class RetryTask implements Runnable {
		private final WeakReference<GifImageDrawable> drawableRef;
		private final int generation;
		private RetryTask(WeakReference<GifImageDrawable> outer, int generation) {
			this.drawableRef = outer;
			this.generation = generation;
		}

		@Override
		public void run() {
			final GifImageDrawable drawable = drawableRef.get();
            if (drawable == null) return;
            if (!drawable.ready) return;
            if (!drawable.playing) return;
            if (generation != drawable.generation) return;
            Callback callback = drawable.getCallback();
            if (callback == null) return;
            TaskExecutor.runTask(new FrameTask(drawable, generation));
		}
	}
	
	private final String path;
    /**
     * Null until a download decodes and again during each reload; FrameTask and the intrinsic size
     * getters treat null as not loaded.
     */
    private AnimatedImage decoder;
	private final String cacheKey;
	/**
	 * Raised by markReady and setPlaying; only tasks holding the matching value keep running.
	 */
	private int generation = Integer.MIN_VALUE;
	/**
	 * bufferA is the composition buffer and bufferB the spare that pushFrame swaps with
	 * currentFrame; for animated images all three match the decoder size.
	 */
	private Bitmap bufferA;
	private Bitmap bufferB;
	private Bitmap currentFrame;
	private final Drawable placeholder;
	private final Drawable errorImage;
	private boolean ready;
	/**
	 * The next frame to render; it is kept across pauses and reloads.
	 */
	private int frameIndex = 0;
	private boolean playing;
	private final Matrix frameMatrix = new Matrix();
	/**
	 * {left, top, right, bottom} of the area the next frame clears when clearPending is set.
	 */
	private final int[] dirtyRect = new int[] {-1, 0, 0, 0};
	private final Paint clearPaint = new Paint();
	private int cornerRadius;
	
	/**
	 * A bitmap the size of the bounds, used for rounding; cornerPaint is the Canvas over it and
	 * theCornerCanvas is the SRC_IN Paint.
	 */
	private Bitmap roundedCanvas;
	private Canvas cornerPaint;
	private final RectF imageRect = new RectF();
	private Paint roundedCorners;
	private Paint theCornerCanvas;
	/**
	 * Set to null after the first outcome, so the listener hears at most one success or failure.
	 */
	private AsyncCallback callback;
	private boolean failed;
	private final Rect roi = new Rect();
	private boolean clearPending = false;

    /**
	 * Starts loading the image; frame buffers are allocated once it is decoded.
	 */
	private synchronized void loadImage() {
		// Resetting failed and decoder lets a reload after a lost frame file start clean.
		failed = false;
        decoder = null;
        
		if (path != null) {
			if (ready) ready = false;
			ImageCache.download(path, cacheKey, new ImageCache.Callback(ExecType.Heavy) {
				protected void handleDecoded(final AnimatedImage decoder) {
					GifImageDrawable.this.decoder = decoder;
					// Buffers exist only for animated images; a still image's decoded bitmap
					// becomes currentFrame directly.
					if (decoder.isAnimated()) {
						bufferA = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
						bufferB = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
						currentFrame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
					}
					markReady();
				}

				@Override
				protected void onFailure(int code, String message) {
					// Reports a fixed message once, then invalidates so that draw switches to
					// errorImage.
					failed = true;
					if (callback != null) {
			            callback.callFailure(code, "Failed loading image.");
			            callback = null;
					}
		            InvalidateQueue.scheduleInvalidate(GifImageDrawable.this);
				}

				@Override
				protected void onSuccess(AnimatedImage obj) {
					handleDecoded(obj);
				}
			});
		} else {
			// With no path there is nothing to load, so the drawable becomes ready and reports
			// success at once.
			if (!ready) {
				ready = true;
				if (callback != null) {
					callback.callSuccess();
					callback = null;
				}
			}
		}
	}

	/**
	 * Fires the pending success at most once, then starts a new chain if playing; the raised
	 * generation retires any chain from before a reload.
	 */
	private synchronized void markReady() {
		if (!ready) {
			ready = true;
			if (callback != null) {
				callback.callSuccess();
				callback = null;
			}
		}
		if (playing) {
	        TaskExecutor.runTask(new FrameTask(this, ++generation));
		}
	}

	public GifImageDrawable(final String path, final String disabled,
			Resources resources, boolean useDefaults, final DTOutcomeListener listener) {
		this(path, disabled, useDefaults ? resources.getDrawable(ImageDefaults.get().placeholderResId) : null
				, useDefaults ? resources.getDrawable(ImageDefaults.get().errorResId) : null, listener);
	}
    
    /**
     * usePlaceholder true makes defaultImage the placeholder and takes the error image from
     * ImageDefaults; false does the reverse.
     */
    private GifImageDrawable(final String path, final String disabled,
			Resources resources, boolean usePlaceholder, final Drawable defaultImage, final DTOutcomeListener listener) {
    	this(path, disabled, usePlaceholder ? defaultImage : resources.getDrawable(ImageDefaults.get().placeholderResId)
    			, usePlaceholder ? resources.getDrawable(ImageDefaults.get().errorResId) : defaultImage, listener);
	}

    private GifImageDrawable(final String path, final String disabled,
    		final Drawable placeholder, final Drawable errorImage, final DTOutcomeListener listener) {
        this.path = path;
        this.cacheKey = disabled;
        this.ready = false;
        this.cornerRadius = 0;
        // Because playing starts true, animation begins as soon as markReady runs.
        this.playing = true;
        this.placeholder = placeholder;
        this.errorImage = errorImage;
        if (listener != null) {
        	this.callback = new AsyncCallback(ExecType.UI) {

				@Override
				protected void onSuccess() {
					listener.onSuccess();
				}

				@Override
				protected void onFailure(int code, String message) {
					listener.onFailure(code, message);
				}
        	};
        }
        
        // Pre-allocate drawing objects.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		// Preload animation.
        loadImage();
    }

    /**
     * Both flags true uses both given drawables; one flag true pairs its drawable with the
     * ImageDefaults resource for the other; neither uses both defaults. A null url returns null.
     */
    public static GifImageDrawable create(final String url, final Resources resources, boolean placeholder, final Drawable placeholderImage, boolean errorImage, final Drawable errorDrawable, final DTOutcomeListener listener) {
		if (url != null) {
			if (placeholder && errorImage) {
				return new GifImageDrawable(url, null, placeholderImage, errorDrawable, listener);
			} else if (placeholder) {
				return new GifImageDrawable(url, null, resources, true, placeholderImage, listener);
			} else if (errorImage) {
				return new GifImageDrawable(url, null, resources, false, errorDrawable, listener);
			} else {
				return new GifImageDrawable(url, null, resources, true, listener);
			}
		} else {
			return null;
		}
	}

	/**
     * Pushes a new frame into the drawable renderer.
     */
    public void pushFrame(final Bitmap frame) {
		// Compose delta buffer to render frame.
			final Canvas bufferCanvas = new Canvas(bufferB);
			// Clearing first stops the bitmap shown before the last swap from showing through
			// transparent pixels.
			bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			bufferCanvas.drawBitmap(frame, 0, 0, null);

		// Render frame.
		Bitmap swap = currentFrame;
		// The swap means draw always reads a fully written bitmap while the next frame goes into
		// the other one.
		currentFrame = bufferB;
		bufferB = swap;
    }

	@Override
	public void draw(final Canvas canvas) {
		// Display placeholder if not ready.
		final Rect bounds = getBounds();
		final int vw = bounds.width();
		final int vh = bounds.height();
		if (failed) {
			 if (errorImage != null) {
				errorImage.setBounds(ImageRects.computeFitToCenter(errorImage.getIntrinsicWidth(), errorImage.getIntrinsicHeight(), vw, vh, roi));
				errorImage.draw(canvas);
			 }
			 return;
		}
		if (!ready && placeholder != null) {
			placeholder.setBounds(ImageRects.computeFitToCenter(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight(), vw, vh, roi));
			placeholder.draw(canvas);
			return;
		}
		if (!ready || currentFrame == null) {
			// Nothing to render yet.
			return;
		}
		
		// Compute image transformation: fit center, or center crop when enabled.
		frameMatrix.reset();
		// yScale is the frame height after scaling to the view width. Example: a 100x50 frame in
		// 200x200 gives xScale 2 and yScale 100. Fit scales by 2 and shifts down 50. Crop scales
		// by 200/50 = 4 and shifts left (200 − 400) / 2 = −100.
		final float xScale = vw / (float)currentFrame.getWidth();
		final float yScale = xScale * currentFrame.getHeight();
		if (centerCrop) {
			if (yScale > vh) {
				frameMatrix.postScale(xScale, xScale);
				frameMatrix.postTranslate(0, (vh - yScale) / 2f);
			} else {
				final float xScale2 = vh / (float)currentFrame.getHeight();
				frameMatrix.postScale(xScale2, xScale2);
				frameMatrix.postTranslate((vw - currentFrame.getWidth() * xScale2) / 2f, 0);
			}
		} else {
			if (yScale <= vh) {
				frameMatrix.postScale(xScale, xScale);
				frameMatrix.postTranslate(0, (vh - yScale) / 2f);
			} else {
				final float xScale2 = vh / (float)currentFrame.getHeight();
				frameMatrix.postScale(xScale2, xScale2);
				frameMatrix.postTranslate((vw - currentFrame.getWidth() * xScale2) / 2f, 0);
			}
		}
		
		// The round rect is painted first, then SRC_IN keeps only the frame pixels inside it.
		// Without a usable buffer the frame is drawn unclipped.
		if (cornerRadius > 0 && roundedCanvas != null && !roundedCanvas.isRecycled() && cornerPaint != null) {
			imageRect.left = 0;
			imageRect.top = 0;
			imageRect.right = vw;
			imageRect.bottom = vh;
			cornerPaint.drawRoundRect(imageRect, cornerRadius, cornerRadius, roundedCorners);
			cornerPaint.drawBitmap(currentFrame, frameMatrix, theCornerCanvas);
			canvas.drawBitmap(roundedCanvas, 0, 0, null);
		} else {
			canvas.drawBitmap(currentFrame, frameMatrix, null);
		}
	}

	public void setAlpha(final int alpha) {
		// TODO
	}

	public void setColorFilter(final ColorFilter cf) {
		// TODO
	}

    /**
     * Paints are created lazily; a radius of 0 or less only stores the value, and draw then skips
     * rounding.
     */
    public void setRoundRadius(final int cornerRadius) {
        this.cornerRadius = cornerRadius;
		if (cornerRadius > 0) {
	        if (roundedCorners == null) roundedCorners = new Paint();
			if (theCornerCanvas == null) {
				theCornerCanvas = new Paint();
		        theCornerCanvas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			}
			updateRoundBuffers();
		}
    }
    
    private boolean centerCrop = false;
    public void setCenterCrop(boolean b) {
    	centerCrop = b;
    }

    /**
     * Keeps roundedCanvas at the bounds size and reallocates only when that size changes. Empty
     * bounds leave the buffer as it is, and a radius of 0 or less releases it.
     */
    private void updateRoundBuffers() {
    	if (cornerRadius > 0) {
			final Rect bounds = getBounds();
			final int viewWidth = bounds.right - bounds.left;
			final int viewHeight = bounds.bottom - bounds.top;
			if (viewWidth > 0 && viewHeight > 0) {
				if (roundedCanvas == null) {
			        roundedCanvas = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
					cornerPaint = new Canvas(roundedCanvas);
				} else {
					final int bufW = roundedCanvas.getWidth();
					final int bufH = roundedCanvas.getHeight();
					if (bufW != viewWidth || bufH != viewHeight) {
						roundedCanvas.recycle();
				        roundedCanvas = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
						cornerPaint = new Canvas(roundedCanvas);
					}
				}
			}
    	} else if (roundedCanvas != null) {
			cornerPaint = null;
			roundedCanvas.recycle();
    		roundedCanvas = null;
    	}
    }
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		updateRoundBuffers();
	}

	@Override
	public void setBounds(Rect boundsRect) {
		// Routed through the four-argument form so the rounded buffer follows this change too.
		this.setBounds(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom);
	}

	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public int getIntrinsicWidth() {
		// Before decoding, this falls back to Drawable's default of -1.
		return decoder == null ? super.getIntrinsicWidth() : decoder.getWidth();
	}
	
	@Override
	public int getIntrinsicHeight() {
        return decoder == null ? super.getIntrinsicHeight() : decoder.getHeight();
	}
	
	/**
	 * Only a change from false to true starts a new chain with a fresh generation. Pausing just
	 * clears the flag, and running tasks stop at their next check. Starting before the image is
	 * ready is harmless, because the task exits and markReady starts another later.
	 */
	public synchronized void setPlaying(final boolean show) {
		if (!this.playing && show) {
			this.playing = true;
			TaskExecutor.runTask(new FrameTask(this, ++generation));
		}
		this.playing = show;
	}
	
	public boolean isReady() {
		return ready;
	}

	public boolean isFailed() {
		return failed;
	}
}
