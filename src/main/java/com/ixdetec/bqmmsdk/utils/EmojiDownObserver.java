/*
 * Base observer that forwards only EmojiDownEntry arguments to onEntryChanged; any other argument,
 * including null, is ignored.
 */
package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;
import java.util.Observer;

public abstract class EmojiDownObserver implements Observer {
	public void update(Observable o, Object arg) {
		if (arg instanceof EmojiDownEntry) {
			onEntryChanged((EmojiDownEntry) arg);
		}
	}

	public abstract void onEntryChanged(EmojiDownEntry entry);
}
