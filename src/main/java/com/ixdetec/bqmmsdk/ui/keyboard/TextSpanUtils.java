/*
 * Walks the text from start to end one code point at a time. Each code point above 0xFF that the
 * host's provider maps to a drawable is covered by an EmojiSpan. Nothing is done when the provider
 * or the text is null.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;

import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.span.EmojiSpan;

/**
 * Draws the unicode emojis of a text with the host's images, when the host gave a provider.
 */
public final class TextSpanUtils {

	public static void addEmojiSpans(Spannable text, int start, int end, Paint paint) {
		IBQMMUnicodeEmojiProvider provider = BQMM.getInstance().getUnicodeEmojiProvider();
		if (provider == null || text == null) {
			return;
		}
		// The image is 1.2 times the text size, so 20px text gets 24px squares.
		int size = Math.round(paint.getTextSize() * 1.2f);
		int index = start;
		while (index < end) {
			int codePoint = Character.codePointAt(text, index);
			// Advances by two chars for a surrogate pair, so a span covers the whole emoji.
			int length = Character.charCount(codePoint);
			if (codePoint > 0xFF) {
				Drawable drawable = provider.getDrawableFromCodePoint(codePoint);
				if (drawable != null) {
					drawable.setBounds(0, 0, size, size);
					text.setSpan(new EmojiSpan(drawable), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			index += length;
		}
	}
}
