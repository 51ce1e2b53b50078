/*
 * Groups a GifMovieView reference and an ImageView reference in one package-private holder.
 */
package com.ixdetec.bqmmsdk.widget;

import android.widget.ImageView;

final class GifViewHolder {
	GifMovieView gifView;
	ImageView imageView;
}
