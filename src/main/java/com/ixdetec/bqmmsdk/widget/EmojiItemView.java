package com.ixdetec.bqmmsdk.widget;

import android.content.Context;

/**
 * An emoji cell of the store keyboard: the image over its text; a tap dims it for a moment.
 */
public class EmojiItemView extends EmojiCellView {

	public EmojiItemView(Context context) {
		super(context);
	}

	public void onItemClicked() {
		onClicked();
	}
}
