/*
 * Carries a DTImageView and the request id taken before setGif. On a suggestion result, it posts
 * to Threads.mainHandler to call setMediaForRequest with both.
 */
package com.valnezo.sdk.image;

import com.valnezo.api.SearchCallback;
import com.valnezo.executor.Threads;
import com.valnezo.sdk.widget.DTImageView;
import com.ixdetec.baseframe.bean.Promotion;

final class h$1 implements SearchCallback {
	final DTImageView view;
	final int requestId;

	h$1(DTImageView imageView, int id) {
		view = imageView;
		requestId = id;
	}

	@Override
	public final void onResult(final Promotion result) {
		// The view is touched only from the posted runnable, not on the thread delivering the
		// result.
		Threads.mainHandler.post(new Runnable() {
			private Promotion media;
			private h$1 outer;

			{
				this.outer = h$1.this;
				this.media = result;
			}

			@Override
			public final void run() {
				this.outer.view.setMediaForRequest(this.outer.requestId, this.media);
			}
		});
	}
}
