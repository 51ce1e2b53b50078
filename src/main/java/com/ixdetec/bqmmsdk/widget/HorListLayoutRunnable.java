package com.ixdetec.bqmmsdk.widget;

/**
 * Requests a new layout pass for its BQMMHorListView each time it runs.
 */
final class HorListLayoutRunnable implements Runnable {
	HorListLayoutRunnable(BQMMHorListView view) {
		listView = view;
	}

	@Override
	public final void run() {
		listView.requestLayout();
	}

	final BQMMHorListView listView;
}
