package com.ixdetec.bqmmsdk.widget.sort;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetec.bqmmsdk.widget.sortable.SortableListView;

/**
 * The packages list whose rows are dragged into a new order, as the store's sort page uses it.
 */
public class SortListView extends SortableListView {

	public interface OnItemMovedListener {
		void onItemMoved(int from, int to);
	}

	public SortListView(Context context) {
		super(context);
	}

	public SortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemMovedListener(final OnItemMovedListener listener) {
		setOnItemMoveListener(listener == null ? null : new OnItemMoveListener() {
			@Override
			public void onItemMove(int fromIndex, int toIndex) {
				listener.onItemMoved(fromIndex, toIndex);
			}
		});
	}

	public void setDragEnabled(boolean enabled) {
		setSortEnabled(enabled);
	}
}
