package com.ixdetec.bqmmsdk.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Shows a unicode emoji's drawable in place of its characters, on the text's baseline.
 */
public class EmojiImageSpan extends ImageSpan {

	public EmojiImageSpan(Drawable drawable) {
		super(drawable, ALIGN_BASELINE);
	}
}
