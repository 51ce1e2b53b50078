/*
 * Counts per-file results for an EmojiListTask. When the count reaches twice the emoji count, it
 * posts 11 if that last result was a success (8) or 13 if it was a failure (9). Earlier failures
 * still count toward the total.
 */
package com.ixdetec.bqmmsdk.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EmojiListTaskHandler extends Handler {

	private EmojiListTask task;

	EmojiListTaskHandler(EmojiListTask task, Looper looper) {
		super(looper);
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			task.setProgress(task.getProgress() + 1);
			if (task.getProgress() == task.getEmojis().size() << 1) {
				Message completeMessage = task.handler.obtainMessage();
				completeMessage.what = 11;
				completeMessage.obj = task;
				task.handler.sendMessage(completeMessage);
			}
			break;

		case 9:
			task.setProgress(task.getProgress() + 1);
			if (task.getProgress() == task.getEmojis().size() << 1) {
				Message failMessage = task.handler.obtainMessage();
				failMessage.what = 13;
				failMessage.obj = task;
				task.handler.sendMessage(failMessage);
			}
			break;
		}
	}
}
