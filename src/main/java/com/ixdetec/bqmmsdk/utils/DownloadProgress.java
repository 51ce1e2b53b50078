package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download2.DownloadTask;

/**
 * A snapshot of a package download: its state, and the files done out of all.
 */
public class DownloadProgress extends DownloadTask {

	public DownloadProgress(DownloadTask task) {
		setEmojiPackage(task.getEmojiPackage());
		state = task.state;
		setProgress(task.getProgress());
		setMaxProgress(task.getMaxProgress());
	}

	public EmojiPackage getPackage() {
		return getEmojiPackage();
	}

	public float getDownloadedSize() {
		return getProgress();
	}

	public float getTotalSize() {
		return getMaxProgress();
	}
}
