/*
 * Handles the results of a ZipPackageTask on the main looper. A success (8) counts toward
 * maxProgress only while the task is DOWNLOADING; on reaching it, the handler saves the package
 * and any emojis with their cache paths, marks DONE and posts 10. A failure (9) marks FAIL and
 * posts 14. Code 15 carries a File: the handler deletes that file and restarts the download until
 * the retry budget runs out, then fails as for 9.
 */
package com.ixdetec.bqmmsdk.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.File;
import java.util.List;

final class ZipPackageTaskHandler extends Handler {

	private ZipPackageTask task;

	ZipPackageTaskHandler(ZipPackageTask task, Looper looper) {
		super(looper);
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
				task.setProgress(task.getProgress() + 1);
				if (task.getProgress() == task.getMaxProgress()) {
					EmojiDao dao = EmojiDao.getInstance();
					dao.saveEmojiPackage(task.getEmojiPackage());
					Context context = SdkManager.getInstance().getContext();
					List<Emoji> emojis = task.getEmojiPackage().getEmojis();
					// The null check lets a package with no emoji list still be saved and
					// finished.
					for (int i = 0; emojis != null && i < emojis.size(); i++) {
						Emoji emoji = emojis.get(i);
						emoji.setPathofThumb(FileUtil.getCachePath(context, task.getEmojiPackage().getGuid(), emoji.getGuid(), 1));
						emoji.setPathofImage(FileUtil.getCachePath(context, task.getEmojiPackage().getGuid(), emoji.getGuid(), 2));
						dao.saveEmoji(emoji);
					}
					EmojiPrefs.getInstance().setPackageDownState(task.getEmojiPackage().getGuid(), "nomal");
					task.state = DownloadTask.DownloadState.DONE;
					PreloadNotifier.getInstance().notifyStateChanged(task);
					task.postMessage(task, 10);
				}
			}
			break;
			
		case 9:
			EmojiPrefs.getInstance().setPackageDownState(task.getEmojiPackage().getGuid(), "nomal");
			task.state = DownloadTask.DownloadState.FAIL;
			PreloadNotifier.getInstance().notifyStateChanged(task);
			task.postMessage(task, 14);
			break;
		case 15:
			// retry the download a few times before reporting failure
			File file = (File) msg.obj;
			// retryCount values 0, 1 and 2 each allow a restart, so there are at most three
			// retries after the first attempt before the failure path runs.
			if (task.retryCount <= 2) {
				task.retryCount++;
				file.delete();
				task.startDownload(task.handler);
			} else {
				file.delete();
				EmojiPrefs.getInstance().setPackageDownState(task.getEmojiPackage().getGuid(), "nomal");
				task.state = DownloadTask.DownloadState.FAIL;
				PreloadNotifier.getInstance().notifyStateChanged(task);
				task.postMessage(task, 14);
			}
			break;
		}
	}
}
