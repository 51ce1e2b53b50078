/*
 * Relays adapter data events to a BQMMHorListView. A change marks the data changed while holding
 * the view's lock, and an invalidation resets the view. Both then redraw it and request a new
 * layout.
 */
package com.ixdetec.bqmmsdk.widget;

import android.database.DataSetObserver;

final class HorListDataObserver extends DataSetObserver {
	HorListDataObserver(BQMMHorListView view) {
		listView = view;
	}

	public final void onChanged() {
		synchronized (listView) {
			BQMMHorListView.markDataChanged(listView);
		}
		listView.invalidate();
		listView.requestLayout();
	}

	public final void onInvalidated() {
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}

	final BQMMHorListView listView;
}
