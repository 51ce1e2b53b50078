package com.ixdetec.bqmmsdk.widget.view;

import android.content.Context;

import com.ixdetec.bqmmsdk.widget.sort.SortListView;

/**
 * A list built in code with its id given at creation; its rows can be dragged into a new order
 * once dragging is enabled.
 */
public class CustomListView extends SortListView {

	public CustomListView(Context context, int id) {
		super(context);
		setId(id);
	}
}
