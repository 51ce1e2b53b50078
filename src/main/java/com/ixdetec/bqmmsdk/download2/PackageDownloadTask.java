/*
 * Downloads every file of one emoji package into the package's cache folder: the chat icon, then
 * each emoji's thumbnail, then each emoji's full image. startDownload needs the package's emojis
 * already set and queues one FileCheckTask per file on DownloadQueue. PackageDownloadTaskHandler
 * counts the results against maxProgress and saves the package when all of them are in.
 */
package com.ixdetec.bqmmsdk.download2;

import android.content.Context;
import android.os.Handler;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.download.DownloadQueue;
import com.ixdetec.bqmmsdk.task.jobs.FileCheckTask;
import com.ixdetec.bqmmsdk.task.jobs.GifSaveTask;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PackageDownloadTask extends DownloadTask implements Serializable {
	private Context context = SdkManager.getInstance().getContext();
	/**
	 * Manager handler stored by startDownload, so the result handler can post the done or failed
	 * message to it.
	 */
	Handler handler;
	private Handler callbackHandler;

	public PackageDownloadTask() {
		callbackHandler = new PackageDownloadTaskHandler(this, context.getMainLooper());
	}

	public void startDownload(Handler handler) {
		this.handler = handler;
		List<Emoji> emojis = emojiPackage.getEmojis();
		setProgress(0);
		// one chat icon plus a thumbnail and an image per emoji
		setMaxProgress((emojis.size() << 1) + 1);
		// Index layout for n emojis: 0 is the icon, 1..n are thumbnails of emoji i - 1, and n +
		// 1..2n are images of emoji i - 1 - n. For n = 2, i = 3 maps to emoji 0's image.
		for (int i = 0; i < (emojis.size() << 1) + 1; i++) {
			List tasks = new ArrayList();
			Context context = SdkManager.getInstance().getContext();
			File cacheDir = AppUtils.getNoMediaDir(context, "mmemoji_cache" + File.separator + emojiPackage.getGuid());
			FileCheckTask checkTask;
			if (i == 0) {
				String fileUrl = emojiPackage.getChatIcon();
				checkTask = new FileCheckTask(callbackHandler, fileUrl, cacheDir, "title_keyboard_icon.png");
			} else if (i > 0 && i <= emojis.size()) {
				String fileUrl = emojis.get(i - 1).getThumbail();
				String emojiGuid = emojis.get(i - 1).getGuid();
				String fileName = "THUMB_" + emojis.get(i - 1).getGuid() + ".png";
				checkTask = new FileCheckTask(callbackHandler, fileUrl, cacheDir, fileName);
			} else {
				String fileUrl = emojis.get(i - 1 - emojis.size()).getMainImage();
				String emojiGuid = emojis.get(i - 1 - emojis.size()).getGuid();
				String fileName = "IMAGE_" + emojis.get(i - 1 - emojis.size()).getGuid() + ".gif";
				checkTask = new FileCheckTask(callbackHandler, fileUrl, cacheDir, fileName);
				tasks.add(new GifSaveTask(emojiGuid, emojiPackage.getGuid()));
			}
			checkTask.setTasks(tasks);
			DownloadQueue.getInstance().add(checkTask);
		}
	}
}
