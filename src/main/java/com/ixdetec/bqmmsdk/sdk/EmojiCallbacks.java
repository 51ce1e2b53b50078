package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

public class EmojiCallbacks {

	/**
	 * Told the sticker picked in the shortcut popup.
	 */
	public interface OnEmojiSelectListener {

		void onEmojiSelect(Emoji emoji);
	}
}
