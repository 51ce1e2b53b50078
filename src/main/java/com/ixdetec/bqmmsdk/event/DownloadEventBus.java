/*
 * Relays download updates: on first access the singleton subscribes itself to PreloadNotifier.
 * Each task update it receives is wrapped in one DownloadProgress and handed to the registered
 * listeners in registration order.
 */
package com.ixdetec.bqmmsdk.event;

import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.utils.DownloadListener;
import com.ixdetec.bqmmsdk.utils.DownloadProgress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each state change of the engine's package downloads to the registered listeners.
 */
public class DownloadEventBus extends DownloadObserver {

	private static DownloadEventBus instance;
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

	/**
	 * Synchronized so that concurrent first calls create one instance and subscribe it only once.
	 */
	public static synchronized DownloadEventBus getInstance() {
		if (instance == null) {
			instance = new DownloadEventBus();
			PreloadNotifier.getInstance().addObserver(instance);
		}
		return instance;
	}

	public void register(DownloadListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregister(DownloadListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void notifyUpdate(DownloadTask task) {
		DownloadProgress progress = new DownloadProgress(task);
		// The copy-on-write list iterates over a snapshot, so a listener can unregister during
		// delivery without breaking the loop.
		for (DownloadListener listener : listeners) {
			listener.onDownloadStateChanged(progress);
		}
	}
}
