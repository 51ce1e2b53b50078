/*
 * A per-row holder that caches an ImageView and a GifMovieView. The byte constructor only calls
 * the private no-argument one.
 */
package com.ixdetec.bqmmsdk.widget;

import android.widget.ImageView;

final class ViewHolder {

	ImageView imageView;
	GifMovieView gifView;

	private ViewHolder() {
	}

	ViewHolder(byte b) {
		this();
	}
}
