package com.ixdetec.bqmmsdk.widget;

import android.view.View;

import com.ixdetec.bqmmsdk.bean.Emoji;

final class MessageEmojiTapListener implements View.OnClickListener {

	final BQMMMessageView messageView;

	private final Emoji emoji;

	MessageEmojiTapListener(BQMMMessageView messageView, Emoji emoji) {
		this.messageView = messageView;
		this.emoji = emoji;
	}

	public final void onClick(View v) {
		// Emojis whose package id is null or empty are ignored; others go with the view's context
		// to openEmojiDetail.
		if ((emoji.getPackageId() == null) || (emoji.getPackageId().equals(""))) {
            return;
        }
		BQMMMessageView.openEmojiDetail(messageView.mContext, emoji);
	}

}
