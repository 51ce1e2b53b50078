package com.ixdetec.bqmmsdk.span.face;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image that stands for a sticker's code in a text.
 */
public class FaceSpan extends ImageSpan {

	public FaceSpan(Drawable drawable) {
		super(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
