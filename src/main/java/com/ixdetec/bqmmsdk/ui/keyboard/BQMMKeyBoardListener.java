package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

/**
 * Receives what the user picks on the keyboard: a face, an emoji or backspace.
 */
public interface BQMMKeyBoardListener {

	void selectedFace(Emoji emoji);

	void selectedEmoji(Emoji emoji);

	void selectedBackSpace();
}
