package com.ixdetec.bqmmsdk.widget;

import android.widget.RadioButton;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * The small-emoji page under its older name: the loaded emojis reach it through EmojiLoadHandler.
 */
public class EmojiView extends EmojiFragment {

	RadioButton[] indicators;

	public EmojiView() {
		handler = new EmojiLoadHandler(this);
	}

	final void showEmojis(List<Emoji> emojis) {
		populateGrids(emojis);
		indicators = radioButtons;
	}
}
