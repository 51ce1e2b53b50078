/*
 * Passes a click on to the EmptyLayout's own listener, but only while that layout has clicks
 * enabled and a listener set.
 */
package com.ixdetec.bqmmsdk.utils;

import android.view.View;

final class EmptyLayoutClickListener implements View.OnClickListener {
	EmptyLayoutClickListener(EmptyLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (layout.clickEnabled && layout.layoutClickListener != null) {
			layout.layoutClickListener.onClick(v);
		}
	}

	private final EmptyLayout layout;
}
