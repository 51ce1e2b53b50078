package com.ixdetec.bqmmsdk.widget;

import android.view.View;

import com.ixdetec.bqmmsdk.bean.Emoji;

final class MessageEmojiClickListener implements View.OnClickListener {

	final BQMMMessageView messageView;
	private final Emoji emoji;

	MessageEmojiClickListener(BQMMMessageView messageView, Emoji emoji) {
		this.messageView = messageView;
		this.emoji = emoji;
	}

	public final void onClick(View view) {
		// Emojis whose package id is null or empty are ignored; others go with the view's context
		// to openEmojiDetail.
		if ((this.emoji.getPackageId() == null) || (this.emoji.getPackageId().equals(""))) {
			return;
		}
		BQMMMessageView.openEmojiDetail(this.messageView.mContext, this.emoji);
	}
}
