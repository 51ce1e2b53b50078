package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiCodeTable;

import java.util.List;

/**
 * The unicode emojis of the keyboard's first tab. The table itself is EmojiCodeTable's.
 */
public final class DefaultEmojiSet {

	/**
	 * Each entry is a code point (Integer) or a code point sequence (int[]).
	 */
	public static void setEmojis(Object[] emojis) {
		EmojiCodeTable.setCodePoints(emojis);
	}

	public static List<Emoji> getEmojis() {
		return EmojiCodeTable.getEmojis();
	}
}
