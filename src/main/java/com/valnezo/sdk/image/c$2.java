/*
 * Receives ApiResponse load results for a GifDrawable and writes them back into its fields.
 */
package com.valnezo.sdk.image;

import android.graphics.Bitmap;

import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.sdk.cache.FrameSequence;

final class c$2 extends ApiResponse.LoadCallback {
	private GifDrawable owner;

	c$2(GifDrawable gifDrawable, TaskCallback.ExecType heavy) {
		super(heavy);
		owner = gifDrawable;
	}

	@Override
	protected final void onFailure(int errCode, String errMessage) {
		// Marking failed and then registering makes the next draw show the failure drawable;
		// loadCallback is told once and dropped.
		owner.failed = true;
		if (owner.loadCallback != null) {
			owner.loadCallback.callFailure(errCode, "Failed loading image.");
			owner.loadCallback = null;
		}
		DrawableInvalidator.register(owner);
	}

	@Override
	protected final void onSuccess(Object tag) {
		FrameSequence source = (FrameSequence) tag;
		owner.imageSource = source;
		// Animated sources get three full-size ARGB buffers before onLoaded starts the frame task
		// that writes into them; static images get none.
		if (owner.imageSource.isAnimated()) {
			owner.compositeBitmap = Bitmap.createBitmap(source.getWidth(),
					source.getHeight(), Bitmap.Config.ARGB_8888);
			owner.backBuffer = Bitmap.createBitmap(source.getWidth(),
					source.getHeight(), Bitmap.Config.ARGB_8888);
			owner.currentFrame = Bitmap.createBitmap(source.getWidth(),
					source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		owner.onLoaded();
	}
}
