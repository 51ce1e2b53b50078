/*
 * Receives per-file results for one PackageDownloadTask on the main looper. A success (8) notifies
 * observers and, while the task is DOWNLOADING, advances progress. The result that reaches
 * maxProgress saves the package and each emoji with its cache paths, resets the saved state, marks
 * the task DONE and posts 10 to the manager. A failure (9) marks FAIL at once and posts 14, so one
 * failed file ends the whole package.
 */
package com.ixdetec.bqmmsdk.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;

final class PackageDownloadTaskHandler extends Handler {

	private PackageDownloadTask task;

	PackageDownloadTaskHandler(PackageDownloadTask task, Looper looper) {
		super(looper);
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			PreloadNotifier.getInstance().notifyStateChanged(task);
			synchronized (task) {
				// Results that arrive after a failure has set FAIL are not counted, so a failed
				// package cannot later reach DONE.
				if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
					task.setProgress(task.getProgress() + 1);
					if (task.getProgress() == task.getMaxProgress()) {
						EmojiPackage emojiPackage = task.getEmojiPackage();
						Context context = SdkManager.getInstance().getContext();
						EmojiDao dao = EmojiDao.getInstance();
						dao.saveEmojiPackage(emojiPackage);
						for (int i = 0; i < emojiPackage.getEmojis().size(); i++) {
							Emoji emoji = emojiPackage.getEmojis().get(i);
							// Paths are rebuilt from the package and emoji guids, with kind 1 for
							// the thumbnail and kind 2 for the image.
							emoji.setPathofThumb(FileUtil.getCachePath(context, emojiPackage.getGuid(), emoji.getGuid(), 1));
							emoji.setPathofImage(FileUtil.getCachePath(context, emojiPackage.getGuid(), emoji.getGuid(), 2));
							dao.saveEmoji(emoji);
						}
						EmojiPrefs.getInstance().setPackageDownState(task.getEmojiPackage().getGuid(), "nomal");
						task.state = DownloadTask.DownloadState.DONE;
						PreloadNotifier.getInstance().notifyStateChanged(task);
						Message completedMessage = task.handler.obtainMessage();
						completedMessage.what = 10;
						completedMessage.obj = task;
						task.handler.sendMessage(completedMessage);
					}
				}
			}
			break;

		case 9:
			EmojiPrefs.getInstance().setPackageDownState(task.getEmojiPackage().getGuid(), "nomal");
			task.state = DownloadTask.DownloadState.FAIL;
			PreloadNotifier.getInstance().notifyStateChanged(task);
			Message failMessage = task.handler.obtainMessage();
			failMessage.what = 14;
			failMessage.obj = task;
			task.handler.sendMessage(failMessage);
			break;
		}
	}
}
