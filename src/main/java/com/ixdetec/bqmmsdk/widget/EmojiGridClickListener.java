/*
 * A click listener bound to one position of an EmojiPageView. It passes that emoji to the view's
 * emojiSelectListener, and does nothing when the listener is null.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;

import com.ixdetec.bqmmsdk.bean.Emoji;

final class EmojiGridClickListener implements View.OnClickListener {

	private final int position;
	final EmojiPageView adapter;

	EmojiGridClickListener(EmojiPageView pageView, int position) {
		this.adapter = pageView;
		this.position = position;
	}

	public final void onClick(View view) {
		if (this.adapter.emojiSelectListener != null) {
			// The emoji is looked up when the click happens, so the list must still hold this
			// position.
			this.adapter.emojiSelectListener.onSelectedEmoji((Emoji) this.adapter.emojis.get(this.position));
		}
	}
}
