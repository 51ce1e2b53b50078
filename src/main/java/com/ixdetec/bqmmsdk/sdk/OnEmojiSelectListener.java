package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

/**
 * Told the sticker picked in the shortcut popup.
 */
public interface OnEmojiSelectListener {

	void onEmojiSelected(Emoji emoji);
}
