package com.ixdetec.bqmmsdk.download2;

import java.util.Observable;

/**
 * Tells the observers of package downloads (keyboard pages, store screens) each state change of a
 * task; the observers get the task itself.
 */
public final class PreloadNotifier extends Observable {

	private static PreloadNotifier instance;

	public static synchronized PreloadNotifier getInstance() {
		if (instance == null) {
			instance = new PreloadNotifier();
		}
		return instance;
	}

	/**
	 * A task handed to the download manager: its observers see it start.
	 */
	public final void addTask(DownloadTask task) {
		notifyStateChanged(task);
	}

	public final void notifyStateChanged(DownloadTask task) {
		synchronized (this) {
			setChanged();
			notifyObservers(task);
		}
	}
}
