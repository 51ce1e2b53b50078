package com.ixdetec.bqmmsdk.ui.keyboard;

import android.graphics.drawable.Drawable;

/**
 * Lets the host draw unicode emojis with its own images. A null answer keeps the system font.
 */
public interface IBQMMUnicodeEmojiProvider {

	Drawable getDrawableFromCodePoint(int codePoint);
}
