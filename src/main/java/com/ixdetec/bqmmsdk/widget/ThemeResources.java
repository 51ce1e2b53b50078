package com.ixdetec.bqmmsdk.widget;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;

/**
 * The host's colours and placeholders looked up by name, with a default when it has none.
 */
public final class ThemeResources {

	public static int getColor(Context context, String name, int defaultColor) {
		int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		if (id == 0) {
			return defaultColor;
		}
		return context.getResources().getColor(id);
	}

	/**
	 * The named drawable (or colour) shows while the image loads.
	 */
	public static <T> DrawableRequestBuilder<T> withPlaceholder(DrawableRequestBuilder<T> request, Context context,
			String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		}
		return id == 0 ? request : request.placeholder(id);
	}
}
