/*
 * Queues and starts emoji downloads. At most two package tasks are tracked in activeTasks, and
 * later package tasks wait in waitingTasks. A package task whose emoji list is empty first fetches
 * package details through PackageApi, and the callback then starts the download. List and gif
 * tasks register a listener keyed by the task's id and start at once. Tasks report back through
 * mainHandler, a DownloadManagerHandler on the main looper, which frees slots, starts the next
 * waiting task and delivers listener results.
 */
package com.ixdetec.bqmmsdk.download2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.valnezo.store.remote.api.PackageApi;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.EmojiListener;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.manager.WebEmojiListener;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public final class DownloadManager {

	/**
	 * Captured from SdkManager on the first getInstance call; the constructor reads its main
	 * looper, so it must be set before any instance is built.
	 */
	private static Context appContext;
	private static DownloadManager instance = null;
	/**
	 * Keyed by package guid; its size is what the two-at-a-time check in addPackageTask counts.
	 */
	HashMap<String, DownloadTask> activeTasks = new HashMap<String, DownloadTask>();
	LinkedBlockingDeque<DownloadTask> waitingTasks = new LinkedBlockingDeque<DownloadTask>();

	/**
	 * Listeners keyed by the list task's id. The handler removes the entry when it delivers a
	 * result, so each registration fires at most once, and registering again with the same id
	 * replaces the earlier listener.
	 */
	HashMap<String, EmojiListener> emojiCallbacks = new HashMap<String, EmojiListener>();
	HashMap<String, WebEmojiListener> gifCallbacks = new HashMap<String, WebEmojiListener>();
	Handler mainHandler;
	private LocalBroadcastManager broadcastManager;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			appContext = SdkManager.getInstance().getContext();
			instance = new DownloadManager();
		}
		return instance;
	}

	public DownloadManager() {
		mainHandler = new DownloadManagerHandler(this, appContext.getMainLooper());
	}

	public void addPackageTask(PackageDownloadTask task) {
		// The package is marked as downloading before the queue decision, so a task parked in
		// waitingTasks already reports that state.
		EmojiPrefs.getInstance().setPackageDownState(task.getEmojiPackage().getGuid(), "downloading");
		// at most two packages are fetched at once, the rest wait in the queue
		if (activeTasks.size() < 2) {
			if (task.getEmojiPackage().getEmojis() != null && task.getEmojiPackage().getEmojis().size() != 0) {
				task.startDownload(mainHandler);
			} else {
				requestPackageDetail(task);
				activeTasks.put(task.getEmojiPackage().getGuid(), task);
			}
		} else {
			waitingTasks.offer(task);
		}
	}

	public void addEmojiCallback(EmojiListTask task, EmojiListener listener) {
		emojiCallbacks.put(task.getGuid2(), listener);
		task.startDownload(mainHandler);
	}

	public void addGifCallback(WebEmojiListTask task, WebEmojiListener listener) {
		gifCallbacks.put(task.getGuid3(), listener);
		task.startDownload(mainHandler);
	}

	public void startZipTask(ZipPackageTask task) {
		task.startDownload(mainHandler);
	}

	/**
	 * Each call builds a new PackageApi. The callback carries the task, so success can start its
	 * download and failure can free its slot.
	 */
	final void requestPackageDetail(PackageDownloadTask task) {
		PackageApi packageApi = new PackageApi();
		packageApi.getPackage(task.getEmojiPackage().getGuid(), new DownloadManagerCallback(this, task));
	}

	protected final void sendPackageChangeBroadcast(String action, EmojiPackage emojiPackage) {
		// The intent always carries the add action. The action argument travels as the content
		// extra, and the callers shown pass the package guid there.
		broadcastManager = LocalBroadcastManager.getInstance(appContext);
		Intent intent = new Intent("notification_package");
		intent.putExtra("notification_package", "1");
		intent.putExtra("packagechange_action", "packagechange_action_add");
		intent.putExtra("packagechange_content", action);
		intent.putExtra("packagechange_package", emojiPackage);
		broadcastManager.sendBroadcast(intent);
	}
}
