/*
 * Downloads the thumbnail and full image for a list of emojis, which may come from different
 * packages, then tells the manager's handler once every file has reported. startDownload queues
 * one FileCheckTask per file on the shared DownloadQueue, each with follow-up jobs. Results come
 * back to EmojiListTaskHandler, which counts them in progress. setEmojis must be called before
 * startDownload, and getGuid2 keys the listener the manager holds for this task.
 */
package com.ixdetec.bqmmsdk.download2;

import android.content.Context;
import android.os.Handler;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.download.DownloadQueue;
import com.ixdetec.bqmmsdk.task.jobs.EmojiPathTask;
import com.ixdetec.bqmmsdk.task.jobs.FileCheckTask;
import com.ixdetec.bqmmsdk.task.jobs.GifSaveTask;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class EmojiListTask {
	private Context context = SdkManager.getInstance().getContext();
	private String guid;
	List<Emoji> emojis;
	/**
	 * Manager handler stored by startDownload; EmojiListTaskHandler posts the final result to it.
	 */
	Handler handler;
	private Handler callbackHandler;
	private float progress;

	public final float getProgress() {
		return progress;
	}

	public final void setProgress(float progress) {
		this.progress = progress;
	}

	public final List<Emoji> getEmojis() {
		return emojis;
	}

	public final void setEmojis(List<Emoji> emojis) {
		this.emojis = emojis;
	}

	public final String getGuid2() {
		return guid;
	}

	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public EmojiListTask() {
		callbackHandler = new EmojiListTaskHandler(this, context.getMainLooper());
	}

	public void startDownload(Handler handler) {
		this.handler = handler;
		this.progress = 0.0F;
		// first pass fetches the thumbnails, second pass the full images
		for (int i = 0; i < emojis.size() << 1; i++) {
			List tasks = new ArrayList();
			FileCheckTask checkTask = null;
			EmojiPathTask pathTask = null;
			if (i < emojis.size()) {
				String fileName = "THUMB_" + emojis.get(i).getGuid() + ".png";
				String url = emojis.get(i).getThumbail();
				String guid = emojis.get(i).getPackageId();
				// Files go to a folder named by the emoji's own package id, not by this task's id.
				File thumbDir = AppUtils.getNoMediaDir(SdkManager.getInstance().getContext(), cacheDirFor(guid));
				checkTask = new FileCheckTask(callbackHandler, url, thumbDir, fileName);
				pathTask = new EmojiPathTask(context, emojis.get(i), 1);
				tasks.add(pathTask);
			} else {
				String url = emojis.get(i - emojis.size()).getGuid();
				String fileName = "IMAGE_" + url + ".gif";
				String imageUrl = emojis.get(i - emojis.size()).getMainImage();
				String guid = emojis.get(i - emojis.size()).getPackageId();
				File thumbDir = AppUtils.getNoMediaDir(SdkManager.getInstance().getContext(), cacheDirFor(guid));
				checkTask = new FileCheckTask(callbackHandler, imageUrl, thumbDir, fileName);
				// The image step queues a GifSaveTask ahead of its path task, while the thumbnail
				// step only records the path.
				GifSaveTask gifTask = new GifSaveTask(url, guid);
				tasks.add(gifTask);
				pathTask = new EmojiPathTask(context, emojis.get(i - emojis.size()), 2);
				tasks.add(pathTask);
			}
			checkTask.setTasks(tasks);
			DownloadQueue.getInstance().add(checkTask);
		}
	}
	private static String cacheDirFor(String guid) {
		return "mmemoji_cache" + File.separator + guid;
	}

}
