/*
 * Receives the load result on the handler's thread. A MSG_LOAD_EMOJIS message carries the emoji
 * list in obj, which is passed to populateGrids. Other codes are ignored.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

final class EmojiFragmentHandler extends Handler {

	final EmojiFragment fragment;

	EmojiFragmentHandler(EmojiFragment fragment) {
		this.fragment = fragment;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		// 表情加载完成
		case EmojiFragment.MSG_LOAD_EMOJIS:
			// This is an unchecked cast; obj is assumed to hold Emoji elements.
			List<Emoji> emojis = (List<Emoji>) message.obj;
			fragment.populateGrids(emojis);
			break;
		}
	}

}
