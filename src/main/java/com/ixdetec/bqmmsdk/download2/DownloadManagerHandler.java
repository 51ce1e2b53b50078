/*
 * Runs on the main looper and receives the result messages posted by the task handlers. Code 10
 * (package done) reports the download, broadcasts the package change, frees the slot and starts
 * the next waiting task. Code 14 (package failed) only frees the slot and starts the next task.
 * Codes 11 and 13 close emoji-list tasks, and codes 16 and 17 close web emoji tasks, each by
 * removing its listener from the manager and calling it.
 */
package com.ixdetec.bqmmsdk.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valnezo.store.remote.api.CallbackApi;
import com.ixdetec.bqmmsdk.manager.EmojiListener;
import com.ixdetec.bqmmsdk.manager.WebEmojiListener;

final class DownloadManagerHandler extends Handler {

	private DownloadManager manager;

	DownloadManagerHandler(DownloadManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			DownloadTask completedTask = (DownloadTask) msg.obj;
			// The report is skipped for a null or empty guid, but the broadcast below is still
			// sent.
			if (!TextUtils.isEmpty(completedTask.getEmojiPackage().getGuid())) {
				new CallbackApi().reportPackageAction(completedTask.getEmojiPackage().getGuid(), "download");
			}
			manager.sendPackageChangeBroadcast(completedTask.getEmojiPackage().getGuid(), completedTask.getEmojiPackage());
			// Removing the guid frees one of the two slots that addPackageTask counts.
			if (manager.activeTasks.size() > 0 && manager.activeTasks.containsKey(completedTask.getEmojiPackage().getGuid())) {
				manager.activeTasks.remove(completedTask.getEmojiPackage().getGuid());
			}
			DownloadTask downloadTask = null;
			// One waiting task is promoted per finished task, in FIFO order, since poll takes from
			// the head of the deque and offer adds at the tail.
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
			break;
			
		case 14:
			DownloadTask downloadingTask = (DownloadTask) msg.obj;
			if (manager.activeTasks.size() > 0 && manager.activeTasks.containsKey(downloadingTask.getEmojiPackage().getGuid())) {
				manager.activeTasks.remove(downloadingTask.getEmojiPackage().getGuid());
			}
			DownloadTask task = null;
			if ((task = manager.waitingTasks.poll()) != null) {
				if (task instanceof PackageDownloadTask) {
					if (task.getEmojiPackage().getEmojis() != null && task.getEmojiPackage().getEmojis().size() != 0) {
						((PackageDownloadTask) task).startDownload(manager.mainHandler);
					} else {
						manager.requestPackageDetail((PackageDownloadTask) task);
						manager.activeTasks.put(((PackageDownloadTask) task).getEmojiPackage().getGuid(), ((PackageDownloadTask) task));
					}
				} else if (task instanceof ZipPackageTask) {
					manager.startZipTask((ZipPackageTask) task);
				}
			}
			break;

		case 11:
			EmojiListTask emojiListTask = (EmojiListTask) msg.obj;
			// remove both fetches and unregisters the listener, so a later message for the same id
			// finds nothing and is ignored.
			EmojiListener runnable = manager.emojiCallbacks.remove(emojiListTask.getGuid2());
			if (runnable != null) {
				runnable.onEmojisLoaded(emojiListTask.getEmojis());
			}
			break;

		case 13:
			EmojiListTask failTask = (EmojiListTask) msg.obj;
			EmojiListener callback = manager.emojiCallbacks.remove(failTask.getGuid2());
			if (callback != null) {
				// This code arrives only when the last of the list's file results was a failure,
				// as counted by EmojiListTaskHandler.
				callback.onError(new Exception("BQMM emoji download failed."));
			}
			break;

		case 16:
			WebEmojiListTask gifListTask = (WebEmojiListTask) msg.obj;
			WebEmojiListener callback1 = manager.gifCallbacks.remove(gifListTask.getGuid3());
			if (callback1 != null) {
				callback1.onWebEmojisLoaded(gifListTask.getEmojis());
			}
			break;

		case 17:
			WebEmojiListTask failTask1 = (WebEmojiListTask) msg.obj;
			String guid2 = failTask1.getGuid3();
			WebEmojiListener callback2 = manager.gifCallbacks.remove(guid2);
			Exception e = new Exception("BQMM gif download failed.");
			if (callback2 != null) {
				// The failure path ends the listener with onComplete; no error object reaches it.
				callback2.onComplete();
			}
			break;
		}
	}
}
