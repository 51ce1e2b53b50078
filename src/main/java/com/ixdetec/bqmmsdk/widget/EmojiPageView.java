package com.ixdetec.bqmmsdk.widget;

import android.view.View;

import java.util.List;

/**
 * The popup's stickers under the page name its cell listener uses.
 */
public class EmojiPageView extends PopupEmojiAdapter {

	public EmojiPageView(List emojis, int cellSize) {
		super(emojis, cellSize);
	}

	@Override
	View.OnClickListener createClickListener(int position) {
		return new EmojiGridClickListener(this, position);
	}
}
