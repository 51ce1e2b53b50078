package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdetec.bqmmsdk.ui.DrawableFactory;

/**
 * Asset drawables and the page dots of the keyboard pages.
 */
public final class BqmmDrawableLoader {

	public static Drawable loadDrawable(String assetName, Context context) {
		return BqmmDrawables.getDrawable(assetName, context);
	}

	public static Drawable load(String assetName, Context context) {
		return BqmmDrawables.getDrawable(assetName, context);
	}

	/**
	 * A page dot: grey, darker while checked.
	 */
	public static Drawable createPointSelector(Context context) {
		return DrawableFactory.createOvalStateDrawable();
	}

	public static Drawable loadDefaultDrawable(Context context) {
		return createPointSelector(context);
	}
}
