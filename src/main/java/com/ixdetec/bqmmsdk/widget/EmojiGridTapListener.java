/*
 * Same behaviour as the grid click listener. A click forwards the emoji at the fixed position to
 * the page view's emojiSelectListener, if one is set.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;

import com.ixdetec.bqmmsdk.bean.Emoji;

final class EmojiGridTapListener implements View.OnClickListener {

	final EmojiPageView adapter;
	private final int position;

	EmojiGridTapListener(EmojiPageView pageView, int position) {
		this.adapter = pageView;
		this.position = position;
	}

	public final void onClick(View view) {
		if (adapter.emojiSelectListener != null) {
			adapter.emojiSelectListener.onSelectedEmoji((Emoji) adapter.emojis.get(position));
		}
	}
}
