package com.ixdetec.bqmmsdk.widget;

import android.graphics.drawable.Drawable;

import com.ixdetec.bqmmsdk.span.EmojiSpan;

/**
 * Stands in a text for an image still loading; pending, it plays its loading animation.
 */
public class PlaceholderSpan extends EmojiSpan {

	public PlaceholderSpan(Drawable drawable) {
		super(drawable);
	}

	public void setPending(boolean pending) {
		setAnimating(pending);
	}
}
