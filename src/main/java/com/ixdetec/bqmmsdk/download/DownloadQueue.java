package com.ixdetec.bqmmsdk.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the file downloads of the package, emoji and web emoji tasks, a few at a time, in the
 * order they were added.
 */
public final class DownloadQueue {

	private static DownloadQueue instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized DownloadQueue getInstance() {
		if (instance == null) {
			instance = new DownloadQueue();
		}
		return instance;
	}

	public final void add(Runnable task) {
		executor.execute(task);
	}
}
