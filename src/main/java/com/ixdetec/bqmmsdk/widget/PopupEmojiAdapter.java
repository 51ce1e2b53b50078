/*
 * Adapts a list of Emoji entries into preview cells of one fixed size. A recycled cell is reused
 * when it is an EmojiPreviewView, and each cell gets a click listener built from this adapter and
 * its position.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.ISdkListener;

import java.util.List;

/**
 * The stickers of the text popup, one square cell each; a tap hands the sticker to the listener.
 */
public class PopupEmojiAdapter extends BaseAdapter {

	final List emojis;
	ISdkListener.OnPopupViewEmojiSelectListener emojiSelectListener;
	private final int cellSize;

	public PopupEmojiAdapter(List emojis, int cellSize) {
		this.emojis = emojis;
		this.cellSize = cellSize;
	}

	public void setOnEmojiSelectListener(ISdkListener.OnPopupViewEmojiSelectListener listener) {
		emojiSelectListener = listener;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any recycled view of another type is dropped and a new cell is built. A reused cell has
		// its size, emoji and click listener all reset below, so nothing from its old position
		// remains.
		EmojiPreviewView cell = convertView instanceof EmojiPreviewView ? (EmojiPreviewView) convertView
				: new EmojiPreviewView(parent.getContext());
		cell.setViewSize(cellSize);
		cell.setEmoji((Emoji) emojis.get(position));
		cell.setOnClickListener(createClickListener(position));
		return cell;
	}

	View.OnClickListener createClickListener(int position) {
		return new EmojiListClickListener(this, position);
	}
}
