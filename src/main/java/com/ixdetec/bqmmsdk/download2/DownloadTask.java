/*
 * Holds the state shared by package and zip downloads: the target EmojiPackage, a DownloadState
 * set by the manager and handlers, and a progress counter that handlers compare against
 * maxProgress to detect completion.
 */
package com.ixdetec.bqmmsdk.download2;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

public class DownloadTask {
	public enum DownloadState {
		WAITING, DOWNLOADING, PAUSE, CANCEL, RESUME, FAIL, DONE
	}

	protected EmojiPackage emojiPackage;

	public final EmojiPackage getEmojiPackage() {
		return emojiPackage;
	}

	public final void setEmojiPackage(EmojiPackage emojiPackage) {
		this.emojiPackage = emojiPackage;
	}

	public DownloadState state;
	private float progress;
	private float maxProgress;

	public final float getProgress() {
		return progress;
	}

	public final void setProgress(float progress) {
		this.progress = progress;
	}

	public final float getMaxProgress() {
		return maxProgress;
	}

	public final void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}
}
