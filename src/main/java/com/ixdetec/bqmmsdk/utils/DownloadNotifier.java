/*
 * Single shared Observable that broadcasts each EmojiDownEntry it is given to every registered
 * observer.
 */
package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;

public final class DownloadNotifier extends Observable {
	public static DownloadNotifier instance;

	public static synchronized DownloadNotifier getInstance() {
		if (instance == null) {
			instance = new DownloadNotifier();
		}
		return instance;
	}

	public final void notifyEntry(EmojiDownEntry entry) {
		// Observable only notifies observers after setChanged, so without this call
		// notifyObservers would do nothing.
		setChanged();
		notifyObservers(entry);
	}
}
