/*
 * Passes promotion results for a DTImageView load back on the main thread, tagged with the request
 * id taken when that load began; failures are ignored.
 */
package com.valnezo.sdk.image;

import com.valnezo.app.json.model.CachedAdvert;
import com.valnezo.a.promotion.ResultCallback;
import com.valnezo.task.MainThread;
import com.valnezo.sdk.widget.DTImageView;

final class GifViewCallback implements ResultCallback {
	final DTImageView view;
	final int requestId;

	GifViewCallback(DTImageView view, int requestId) {
		this.view = view;
		this.requestId = requestId;
	}

	@Override
	public void success(final CachedAdvert newPromotionCodes) {
		MainThread.handler.post(new Runnable() {

			@Override
			public void run() {
				view.applyIfCurrent(requestId, newPromotionCodes);
			}
		});
	}

	@Override
	public void fail(int code, String message) {
	}
}
