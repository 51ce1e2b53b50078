/*
 * Builds download tasks for emoji packages and emoji lists and hands each one to DownloadManager.
 * The package methods also register their task with PreloadNotifier and mark it as downloading at
 * zero progress. The list methods pair the task with the caller's listener, which DownloadManager
 * is given to report back through. All download entry points are static, so callers need no
 * instance.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.download2.DownloadManager;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.download2.EmojiListTask;
import com.ixdetec.bqmmsdk.download2.PackageDownloadTask;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.download2.WebEmojiListTask;
import com.ixdetec.bqmmsdk.download2.ZipPackageTask;
import com.ixdetec.bqmmsdk.manager.EmojiListener;
import com.ixdetec.bqmmsdk.manager.WebEmojiListener;

import java.util.List;

public final class EmojiDownloader
{
	private static EmojiDownloader instance;
	
	public static synchronized EmojiDownloader getInstance() {
		if(instance == null) {
			instance = new EmojiDownloader();
		}
		return instance;		
	}
	
	public static void downloadPackage(EmojiPackage emojiPackage)
	{
		PackageDownloadTask task = new PackageDownloadTask();
		task.setEmojiPackage(emojiPackage);
		task.setProgress(0.0F);
		task.state = DownloadTask.DownloadState.DOWNLOADING;
		if (emojiPackage.getEmojis() != null && emojiPackage.getEmojis().size() != 0)
		{
			// The progress maximum is two units per emoji plus one, so a package of 5 emojis gets
			// 11. A null or empty emoji list leaves the task's own default maximum in place.
			task.setMaxProgress((emojiPackage.getEmojis().size() << 1) + 1);
		}
		DownloadManager.getInstance().addPackageTask(task);
		PreloadNotifier.getInstance().addTask(task);
	}
	
	public static void downloadPackageQuick(EmojiPackage emojiPackage)
	{
		ZipPackageTask task = new ZipPackageTask();
		task.setEmojiPackage(emojiPackage);
		task.setProgress(0.0F);
		task.state = DownloadTask.DownloadState.DOWNLOADING;
		// The zip route treats the whole package as a single progress unit.
		task.setMaxProgress(1.0F);
		DownloadManager.getInstance().startZipTask(task);
		PreloadNotifier.getInstance().addTask(task);
	}
	
	public static void downloadEmojis(List<Emoji> emojiList,EmojiListener callback)
	{
		EmojiListTask downloadTask = new EmojiListTask();
		downloadTask.setEmojis(emojiList);
		// Each task's guid comes from its own identity hash, so separate calls get separate keys
		// for their callbacks.
		downloadTask.setGuid(String.valueOf(downloadTask.hashCode()));
		DownloadManager.getInstance().addEmojiCallback(downloadTask, callback);
	}
	
	public static void downloadWebEmojis(List<WebEmoji> emojiList,WebEmojiListener<WebEmoji> callback)
	{
		WebEmojiListTask downloadTask = new WebEmojiListTask();
		downloadTask.setEmojis(emojiList);
		downloadTask.setGuid(String.valueOf(downloadTask.hashCode()));
		DownloadManager.getInstance().addGifCallback(downloadTask, callback);
	}
}
