/*
 * Turns a tap on an emoji grid cell into a keyboard action on the fragment's keyBoardListener,
 * using the page slice the grid was built with.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

final class EmojiItemClickListener implements OnItemClickListener {

	final EmojiFragment fragment;
	private final List emojis;

	EmojiItemClickListener(EmojiFragment fragment, List emojis) {
		this.fragment = fragment;
		this.emojis = emojis;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (fragment.keyBoardListener == null) {
			return;
		}
		if (fragment.keyBoardListener != null) {
			// An emoji whose code is "delete_flag" becomes a backspace; any other emoji is
			// forwarded. A null emoji code would throw here.
			if (((Emoji)emojis.get(position)).getEmoCode().equals("delete_flag")){
				fragment.keyBoardListener.selectedBackSpace();
			} else {
				fragment.keyBoardListener.selectedEmoji((Emoji) emojis.get(position));
			}
		}
	}
}
