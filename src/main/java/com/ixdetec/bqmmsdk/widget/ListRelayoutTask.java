/*
 * A Runnable that, when run, only requests a new layout pass on the given BQMMHorListView.
 */
package com.ixdetec.bqmmsdk.widget;

final class ListRelayoutTask implements Runnable {

	final BQMMHorListView listView;

	ListRelayoutTask(BQMMHorListView gridView) {
		this.listView = gridView;
	}

	public final void run() {
		this.listView.requestLayout();
	}
}
