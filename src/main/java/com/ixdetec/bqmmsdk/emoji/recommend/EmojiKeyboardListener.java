package com.ixdetec.bqmmsdk.emoji.recommend;

import com.ixdetec.bqmmsdk.bean.Emoji;

/**
 * What the keyboard's pages send on: a sticker, an emoji or code put into the text, the delete key.
 */
public interface EmojiKeyboardListener {

	void sendEmoji(Emoji emoji, String sessionId);

	void deleteChar();

	void addEmoji(Emoji emoji);

	void addEmoji(String code);
}
