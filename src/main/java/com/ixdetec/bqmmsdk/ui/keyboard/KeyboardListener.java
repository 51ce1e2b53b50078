package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

/**
 * What the keyboard hands on to its owner: a sticker, a small emoji, a unicode emoji or the delete
 * key.
 */
public interface KeyboardListener {

	void onFaceClick(Emoji emoji);

	void onEmojiClick(Emoji emoji);

	void onUnicodeEmojiClick(String emoji);

	void onDeleteClick();
}
