package com.ixdetec.bqmmsdk.span;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image that stands for a small emoji or a unicode emoji code in a text.
 */
public class EmojiSpan extends ImageSpan {

	public EmojiSpan(Drawable drawable) {
		super(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * Starts or stops the image when it is an animation, such as a loading placeholder.
	 */
	public void setAnimating(boolean animating) {
		Drawable drawable = getDrawable();
		if (drawable instanceof Animatable) {
			if (animating) {
				((Animatable) drawable).start();
			} else {
				((Animatable) drawable).stop();
			}
		}
	}
}
