/*
 * Fills in an Emoji's cached file path and saves the emoji through EmojiDao. Type 1 sets the
 * thumbnail path from cache kind 1, and any other type sets the image path from kind 2.
 */
package com.ixdetec.bqmmsdk.task.jobs;

import android.content.Context;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

public final class EmojiPathTask implements Runnable {
	private int type;
	private Context context;
	private Emoji emoji;

	public EmojiPathTask(Context context, Emoji emoji, int type) {
		this.context = context;
		this.emoji = emoji;
		this.type = type;
	}

	@Override
	public final void run() {
		if (type == 1) {
			emoji.setPathofThumb(FileUtil.getCachePath(context, emoji.getPackageId(), emoji.getGuid(), 1));
		} else {
			emoji.setPathofImage(FileUtil.getCachePath(context, emoji.getPackageId(), emoji.getGuid(), 2));
		}
		// The save runs in both branches, so the stored emoji carries whichever path was just set.
		EmojiDao.getInstance().saveEmoji(emoji);
	}
}
