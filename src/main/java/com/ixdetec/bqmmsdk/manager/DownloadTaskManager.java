package com.ixdetec.bqmmsdk.manager;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.event.DownloadEventBus;
import com.ixdetec.bqmmsdk.utils.DownloadListener;

/**
 * Starts package downloads for the keyboard: as one zip (quick) or file by file, through the
 * engine's EmojiDownloader; listeners hear of them through the DownloadEventBus.
 */
public class DownloadTaskManager {

	private static DownloadTaskManager instance;

	public static synchronized DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	public void downloadPackage(EmojiPackage emojiPackage, String source, boolean quick) {
		if (quick) {
			EmojiDownloader.downloadPackageQuick(emojiPackage);
		} else {
			EmojiDownloader.downloadPackage(emojiPackage);
		}
	}

	public void addDownloadListener(DownloadListener listener) {
		DownloadEventBus.getInstance().register(listener);
	}

	public void removeDownloadListener(DownloadListener listener) {
		DownloadEventBus.getInstance().unregister(listener);
	}
}
