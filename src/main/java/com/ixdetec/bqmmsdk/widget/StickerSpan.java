package com.ixdetec.bqmmsdk.widget;

import android.graphics.drawable.Drawable;

import com.ixdetec.bqmmsdk.span.EmojiSpan;

/**
 * A web sticker shown in a text.
 */
public class StickerSpan extends EmojiSpan {

	public StickerSpan(Drawable drawable) {
		super(drawable);
	}
}
