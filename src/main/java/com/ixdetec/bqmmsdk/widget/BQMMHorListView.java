/*
 * Lays the adapter's views side by side in a LinearLayout inside a HorizontalScrollView. A data
 * change only raises a flag; the rebuild itself happens in onMeasure, which creates every item
 * view afresh.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways; it is built again when the data changes.
 */
public class BQMMHorListView extends HorizontalScrollView {

	private final LinearLayout container;
	private final DataSetObserver observer = new HorListDataObserver(this);
	private ListAdapter adapter;
	private boolean dataChanged;

	public BQMMHorListView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// The old adapter loses the observer, so its later changes no longer mark this row as
			// changed.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	static void markDataChanged(BQMMHorListView listView) {
		listView.dataChanged = true;
	}

	/**
	 * Drops the row; it is built again at the next layout.
	 */
	public synchronized void reset() {
		container.removeAllViews();
		dataChanged = true;
		post(new HorListLayoutRunnable(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// reset and onMeasure share the flag and the container under this object's lock. getView
		// gets a null convertView, so no item view is reused, and every rebuild creates all of
		// them.
		synchronized (this) {
			if (dataChanged && adapter != null) {
				dataChanged = false;
				container.removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					container.addView(adapter.getView(i, null, container));
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
