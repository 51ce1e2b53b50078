/*
 * Asks FileDownloader.downloadFile for the file behind key. If that returns true, it runs each
 * follow-up task inline on this thread in list order and then posts code 8; otherwise it posts
 * code 9.
 */
package com.ixdetec.bqmmsdk.task.jobs;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.download.FileDownloader;

import java.io.File;
import java.util.List;

public final class FileCheckTask implements Runnable {
	private String key = null;
	private File file = null;
	private String fileName = null;
	private List<Runnable> tasks = null;
	private Handler handler = null;

	public FileCheckTask(Handler handler, String key, File file, String fileName) {
		this.handler = handler;
		this.key = key;
		this.file = file;
		this.fileName = fileName;
	}

	/**
	 * Must be set before run whenever the download can succeed, since the success branch reads
	 * tasks.size().
	 */
	public final void setTasks(List<Runnable> tasks) {
		this.tasks = tasks;
	}

	@Override
	public final void run() {
		// A null key skips the download call and reports code 9.
		boolean needDownloadFlag = (key == null ? false : FileDownloader.downloadFile(key, file, fileName));
		if (needDownloadFlag) {
			int i = 0;
			while (i < tasks.size()) {
				tasks.get(i).run();
				i++;
			}
			sendStatus(8);
		} else {
			sendStatus(9);
		}
	}

	private void sendStatus(final int status) {
		final Message message = handler.obtainMessage();
		message.what = status;
		handler.sendMessage(message);
	}
}
