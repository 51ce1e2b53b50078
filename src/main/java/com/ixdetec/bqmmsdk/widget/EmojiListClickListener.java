/*
 * Click handler for one list row of a PopupEmojiAdapter. Each click fetches the emoji at the
 * stored position from the adapter's current list and hands it to the select listener when one is
 * set.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;

import com.ixdetec.bqmmsdk.bean.Emoji;

final class EmojiListClickListener implements View.OnClickListener {
	EmojiListClickListener(PopupEmojiAdapter controlAdapter, int position) {
		owner = controlAdapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		if (owner.emojiSelectListener != null) {
			owner.emojiSelectListener.onSelectedEmoji((Emoji) owner.emojis.get(position));
		}
	}

	final PopupEmojiAdapter owner;

	private final int position;
}
