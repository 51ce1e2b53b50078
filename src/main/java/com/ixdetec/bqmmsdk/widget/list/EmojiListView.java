package com.ixdetec.bqmmsdk.widget.list;

import android.content.Context;
import android.widget.ListView;

/**
 * A list built in code under a fixed id, so that the page finds it again by that id.
 */
public class EmojiListView extends ListView {

	public EmojiListView(Context context, int id) {
		super(context);
		setId(id);
	}
}
