/*
 * A sticker preview that, when tapped, opens that sticker's detail page through BQMM, using its
 * emoji code.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;

/**
 * A received sticker; a tap opens its detail page.
 */
public class BQMMMessageView extends EmojiPreviewView {

	final Context mContext;

	public BQMMMessageView(Context context) {
		super(context);
		mContext = context;
	}

	public BQMMMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setEmoji(Emoji emoji) {
		super.setEmoji(emoji);
		// The listener is replaced on each call and removed for null, so a reused view never opens
		// a previous sticker's page.
		setOnClickListener(emoji == null ? null : new MessageEmojiClickListener(this, emoji));
	}

	static void openEmojiDetail(Context context, Emoji emoji) {
		BQMM.getInstance().startOpenEmojiDetail(context, emoji.getEmoCode());
	}
}
