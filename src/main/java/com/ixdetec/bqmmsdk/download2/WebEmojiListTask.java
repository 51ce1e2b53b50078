/*
 * Downloads one file per web emoji and reports to the manager once every file has answered. An
 * animated emoji fetches its main image under an IMAGE_ gif name, then runs a GifSaveTask and a
 * path task of kind 2. A still emoji fetches the same main image under a THUMB_ png name and runs
 * only a path task of kind 1. WebEmojiListTaskHandler counts the results, and getGuid3 keys the
 * listener the manager holds.
 */
package com.ixdetec.bqmmsdk.download2;

import android.content.Context;
import android.os.Handler;

import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.download.DownloadQueue;
import com.ixdetec.bqmmsdk.task.jobs.FileCheckTask;
import com.ixdetec.bqmmsdk.task.jobs.GifSaveTask;
import com.ixdetec.bqmmsdk.task.jobs.WebEmojiPathTask;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WebEmojiListTask {
	private Context context = SdkManager.getInstance().getContext();
	private String guid;
	List<WebEmoji> emojis;
	Handler handler;
	private Handler callbackHandler;
	private float progress;

	public final float getProgress() {
		return progress;
	}

	public final void setProgress(float progress) {
		this.progress = progress;
	}

	public final List<WebEmoji> getEmojis() {
		return emojis;
	}

	public final void setEmojis(List<WebEmoji> emojis) {
		this.emojis = emojis;
	}

	public final String getGuid3() {
		return guid;
	}

	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public WebEmojiListTask() {
		callbackHandler = new WebEmojiListTaskHandler(this, context.getMainLooper());
	}

	public void startDownload(Handler handler) {
		this.handler = handler;
		this.progress = 0.0F;
		// There is one FileCheckTask per emoji, so the handler's target count is emojis.size(),
		// not twice it as in EmojiListTask. An empty list queues nothing and never reports.
		for (int i = 0; i < emojis.size(); i++) {
			WebEmoji currentEmoji = emojis.get(i);
			List tasks = new ArrayList();
			FileCheckTask checkTask = null;
			GifSaveTask gifTask = null;
			String guid = emojis.get(i).getGuid();
			String fileName = null;
			if (currentEmoji.getIs_animated()) {
				fileName = "IMAGE_" + guid + ".gif";
			} else {
				fileName = "THUMB_" + emojis.get(i).getGuid() + ".png";
			}
			String url = emojis.get(i).getMainImage();
			String packageId = emojis.get(i).getPackageId();
			// Each emoji is stored under the folder of its own package id.
			File thumbDir = AppUtils.getNoMediaDir(SdkManager.getInstance().getContext(),
					"mmemoji_cache" + File.separator + packageId);
			checkTask = new FileCheckTask(callbackHandler, url, thumbDir, fileName);
			WebEmojiPathTask pathTask = null;
			if (currentEmoji.getIs_animated()) {
				gifTask = new GifSaveTask(guid, packageId, true);
				tasks.add(gifTask);
				pathTask = new WebEmojiPathTask(context, emojis.get(i), 2);
				tasks.add(pathTask);
			} else {
				pathTask = new WebEmojiPathTask(context, emojis.get(i), 1);
				tasks.add(pathTask);
			}
			checkTask.setTasks(tasks);
			DownloadQueue.getInstance().add(checkTask);
		}
	}
}
