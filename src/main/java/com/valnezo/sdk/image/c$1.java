/*
 * Load-result callback that GifDrawable creates when an ImageSpec is given; it runs with the UI
 * exec type and holds the drawable and the spec.
 */
package com.valnezo.sdk.image;

import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.widget.search.gif.GifGridView;

final class c$1 extends TaskCallback {
	private GifDrawable owner;
	private GifGridView.ImageSpec listener;

	c$1(GifDrawable owner, TaskCallback.ExecType posting, GifGridView.ImageSpec spec) {
		super(posting);
		this.owner = owner;
		this.listener = spec;
	}

	@Override
	protected final void onSuccess() {
	}

	@Override
	protected final void onFailure(int errCode, String errMessage) {

	}
}
