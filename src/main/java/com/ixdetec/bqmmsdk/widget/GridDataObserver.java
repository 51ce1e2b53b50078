/*
 * Relays adapter changes to a BQMMHorListView. A data change marks the list as changed, while
 * invalidation resets it. Both then request a redraw and a new layout.
 */
package com.ixdetec.bqmmsdk.widget;

import android.database.DataSetObserver;

final class GridDataObserver extends DataSetObserver {

	final BQMMHorListView listView;

	GridDataObserver(BQMMHorListView listView) {
		this.listView = listView;
	}

	public final void onChanged() {
		// The flag is set while holding the list view's monitor, which serialises it with other
		// code synchronised on that view.
		synchronized (this.listView) {
			BQMMHorListView.markDataChanged(this.listView);
		}
		this.listView.invalidate();
		this.listView.requestLayout();
	}

	public final void onInvalidated() {
		this.listView.reset();
		this.listView.invalidate();
		this.listView.requestLayout();
	}
}
