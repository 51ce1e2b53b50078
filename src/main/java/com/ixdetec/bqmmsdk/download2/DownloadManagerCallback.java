/*
 * Handles the package-detail response that addPackageTask requests when a package has no emojis
 * yet. On success it converts the returned stickers to Emoji objects, stores them on the task's
 * package and starts the file download. On failure it resets the saved state, marks the task FAIL,
 * notifies observers, frees the task's slot and starts the next waiting task, in the same way
 * DownloadManagerHandler does.
 */
package com.ixdetec.bqmmsdk.download2;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.StickerPackage;
import com.ixdetec.baseframe.storage.LogUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;

import java.util.List;

final class DownloadManagerCallback extends ResponseCallback {

	private DownloadManager manager;
	private PackageDownloadTask task;

	DownloadManagerCallback(DownloadManager manager, PackageDownloadTask task) {
		this.manager = manager;
		this.task = task;
	}

	@Override
	public void onFailure(int errorCode, String errorMessage) {
		LogUtil.log("errorcode=" + errorCode + " " + errorMessage + " when getPackageDetail");
		EmojiPrefs.getInstance().setPackageDownState(task.getEmojiPackage().getGuid(), "nomal");
		task.state = DownloadTask.DownloadState.FAIL;
		PreloadNotifier.getInstance().notifyStateChanged(task);
		if (manager.activeTasks.size() > 0 && manager.activeTasks.containsKey(task.getEmojiPackage().getGuid())) {
			manager.activeTasks.remove(task.getEmojiPackage().getGuid());
		}
		DownloadTask downloadTask = null;
		// Only one waiting task is started per failure, matching the one slot just freed. A
		// ZipPackageTask taken from the queue is started without being added to activeTasks.
		if ((downloadTask = manager.waitingTasks.poll()) != null) {
			if (downloadTask instanceof PackageDownloadTask) {
				if (downloadTask.getEmojiPackage().getEmojis() != null && downloadTask.getEmojiPackage().getEmojis().size() != 0) {
					((PackageDownloadTask) downloadTask).startDownload(manager.mainHandler);
				} else {
					manager.requestPackageDetail((PackageDownloadTask) downloadTask);
					manager.activeTasks.put(((PackageDownloadTask) downloadTask).getEmojiPackage().getGuid(), ((PackageDownloadTask) downloadTask));
				}
			} else if (downloadTask instanceof ZipPackageTask) {
				manager.startZipTask((ZipPackageTask) downloadTask);
			}
		}
	}

	@Override
	public void onSuccess(Object data, long time) {
		StickerPackage stickerPackage = (StickerPackage) data;
		List<Emoji> emojis = DensityUtils.toEmojis(stickerPackage.getEmojis());
		task.state = DownloadTask.DownloadState.DOWNLOADING;
		task.getEmojiPackage().setEmojis(emojis);
		task.startDownload(manager.mainHandler);
	}
}
