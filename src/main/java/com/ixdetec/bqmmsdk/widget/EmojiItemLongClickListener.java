/*
 * Long-pressing a grid cell shows the fragment's preview popup for that page-local position, then
 * calls markLongPress on the grid.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import java.util.List;

final class EmojiItemLongClickListener implements OnItemLongClickListener {

	final EmojiFragment fragment;
	private final List emojis;
	private final InnerGridView gridView;

	EmojiItemLongClickListener(EmojiFragment fragment, List emojis, InnerGridView gridView) {
		this.fragment = fragment;
		this.emojis = emojis;
		this.gridView = gridView;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The page's last position gets no preview, which matches onCheckChanged. The press is
		// still consumed by returning true.
		if (position != emojis.size() - 1) {
			fragment.showEmojiPopup(view, position, emojis);
			gridView.markLongPress();
		}
		return true;
	}
}
