/*
 * Sets a WebEmoji's thumbnail path (type 1) or image path (any other type) from
 * FileUtil.getCachePath using its package id and guid. Unlike EmojiPathTask it persists nothing
 * and only updates the object in memory.
 */
package com.ixdetec.bqmmsdk.task.jobs;

import android.content.Context;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.bean.WebEmoji;

public final class WebEmojiPathTask implements Runnable {
	private int type;
	private Context context;
	private WebEmoji webEmoji;

	public WebEmojiPathTask(Context context, WebEmoji webEmoji, int type) {
		this.context = context;
		this.webEmoji = webEmoji;
		this.type = type;
	}

	@Override
	public final void run() {
		if (type == 1) {
			webEmoji.setPathofThumb(FileUtil.getCachePath(context, webEmoji.getPackageId(), webEmoji.getGuid(), 1));
		} else {
			webEmoji.setPathofImage(FileUtil.getCachePath(context, webEmoji.getPackageId(), webEmoji.getGuid(), 2));
		}
	}

}
