/*
 * A long press starts a drag by recording the row's position and view. While a drag is open,
 * onTouchEvent swallows moves, and a release or cancel ends it in finishDrag, which restores the
 * row and reports the move. With sorting disabled the long press is not consumed and nothing is
 * recorded.
 */
package com.ixdetec.bqmmsdk.widget.sortable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are moved by a long press and a drag: the pressed row is dimmed while it is
 * carried, and on release the listener hears where it came from and where it was dropped.
 */
public class SortableListView extends ListView {

	public interface OnItemMoveListener {
		void onItemMove(int fromIndex, int toIndex);
	}

	private OnItemMoveListener itemMoveListener;
	private boolean sortEnabled;
	/**
	 * INVALID_POSITION means no drag is under way, and onTouchEvent then acts as a plain ListView.
	 */
	private int dragPosition = INVALID_POSITION;
	private View dragView;

	public SortableListView(Context context) {
		super(context);
		init();
	}

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!sortEnabled) {
					return false;
				}
				dragPosition = position;
				dragView = view;
				dragView.setAlpha(0.5f);
				return true;
			}
		});
	}

	public void setOnItemMoveListener(OnItemMoveListener listener) {
		itemMoveListener = listener;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public boolean isSortEnabled() {
		return sortEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			// A drop outside any row is sent to an end: above the list gives 0, otherwise the last
			// index, e.g. 4 in a five-row list.
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target == INVALID_POSITION) {
				target = ev.getY() < 0 ? 0 : getCount() - 1;
			}
			finishDrag(target);
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture reports the row as moved onto itself.
			finishDrag(dragPosition);
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void finishDrag(int target) {
		int from = dragPosition;
		// Cleared before the listener runs, so the listener sees no drag in progress.
		dragPosition = INVALID_POSITION;
		if (dragView != null) {
			dragView.setAlpha(1f);
			dragView = null;
		}
		if (itemMoveListener != null) {
			itemMoveListener.onItemMove(from, target);
		}
	}
}
