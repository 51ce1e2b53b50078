package com.ixdetec.bqmmsdk.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image that stands for a small emoji or a unicode emoji code in a text.
 */
public class EmojiSpan extends ImageSpan {

	public EmojiSpan(Drawable drawable) {
		super(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
