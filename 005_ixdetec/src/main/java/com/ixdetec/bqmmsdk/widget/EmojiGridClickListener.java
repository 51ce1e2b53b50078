/*
 * Click handler for one grid item of a PopupEmojiAdapter. Each click reads the emoji at the stored
 * position from the adapter's current list and passes it to the select listener, if one is set.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;

import com.ixdetec.bqmmsdk.bean.Emoji;

final class EmojiGridClickListener implements View.OnClickListener {
	EmojiGridClickListener(PopupEmojiAdapter controlAdapter, int position) {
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
