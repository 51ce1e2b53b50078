/*
 * Counts per-file results for a WebEmojiListTask. When the count equals the emoji count, it posts
 * 16 if the final result was a success (8) or 17 if it was a failure (9). Intermediate failures
 * are counted but not reported on their own.
 */
package com.ixdetec.bqmmsdk.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WebEmojiListTaskHandler extends Handler {

	private WebEmojiListTask task;

	WebEmojiListTaskHandler(WebEmojiListTask task, Looper looper) {
		super(looper);
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			task.setProgress(task.getProgress() + 1);
			if (task.getProgress() == task.getEmojis().size()) {
				Message completeMessage = task.handler.obtainMessage();
				completeMessage.what = 16;
				completeMessage.obj = task;
				task.handler.sendMessage(completeMessage);
			}
			break;

		case 9:
			task.setProgress(task.getProgress() + 1);
			if (task.getProgress() == task.getEmojis().size()) {
				Message failMessage = task.handler.obtainMessage();
				failMessage.what = 17;
				failMessage.obj = task;
				task.handler.sendMessage(failMessage);
			}
			break;
		}
	}
}
