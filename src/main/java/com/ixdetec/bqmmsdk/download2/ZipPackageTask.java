/*
 * Downloads a whole emoji package as one zip into the package's cache folder, then unpacks it
 * through an EmojiZipTask chained after the file check. Results go to ZipPackageTaskHandler, which
 * may call startDownload again to retry. postMessage forwards the final done or failed code to the
 * manager handler that startDownload stored.
 */
package com.ixdetec.bqmmsdk.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.baseframe.storage.LogUtil;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.task.jobs.EmojiZipTask;
import com.ixdetec.bqmmsdk.task.jobs.FileCheckTask;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.File;
import java.util.ArrayList;
import com.valnezo.util.ServerOrigin;
import com.ixdetec.bqmmsdk.download.DownloadQueue;

public final class ZipPackageTask extends DownloadTask {
	private Context context = SdkManager.getInstance().getContext();
	Handler handler;
	private Handler callbackHandler;
	/**
	 * Counts the restarts made by the handler. startDownload does not reset it, so retries are
	 * capped over the task's lifetime.
	 */
	int retryCount = 0;

	public ZipPackageTask() {
		callbackHandler = new ZipPackageTaskHandler(this, context.getMainLooper());
	}
	
	final void postMessage(ZipPackageTask task, int message) {
		Message completeMessage = handler.obtainMessage();
		completeMessage.what = message;
		completeMessage.obj = task;
		handler.sendMessage(completeMessage);
	}

	public void startDownload(Handler handler) {
		this.handler = handler;
		Context context = SdkManager.getInstance().getContext();
		File cacheDir = AppUtils.getNoMediaDir(context, "mmemoji_cache" + File.separator + emojiPackage.getGuid());
		// The current time is appended as a query value, so each attempt, including each retry,
		// requests a different URL.
		String fileUrl = ServerOrigin.apply("http://sdk.static.cdn.example/" + getEmojiPackage().getGuid() + ".zip?timestamp=" + System.currentTimeMillis());
		long size = AppUtils.getFileSize(cacheDir);
		// clear the package cache once it grows beyond 20 MB
		if (size > 20971520L) {
			LogUtil.log(cacheDir + " size has exceed limit." + size);
			AppUtils.deleteRecursively(cacheDir, false);
		}
		String fileName = getEmojiPackage().getGuid() + ".zip";
		FileCheckTask checkTask = new FileCheckTask(callbackHandler, fileUrl, cacheDir, fileName);
		EmojiZipTask zipTask = new EmojiZipTask(callbackHandler, cacheDir, getEmojiPackage().getGuid());
		ArrayList tasks = new ArrayList();
		tasks.add(zipTask);
		checkTask.setTasks(tasks);
		DownloadQueue.getInstance().add(checkTask);
	}
}
