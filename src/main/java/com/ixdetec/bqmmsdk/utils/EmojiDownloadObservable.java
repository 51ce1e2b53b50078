/*
 * Process-wide Observable that broadcasts download entries to registered observers, such as
 * EmojiDownObserver subclasses, on the publishing thread.
 */
package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;

public final class EmojiDownloadObservable extends Observable {
    public static EmojiDownloadObservable instance;

    public static synchronized EmojiDownloadObservable getInstance() {
        if (instance == null) {
            instance = new EmojiDownloadObservable();
        }
        return instance;
    }

    public void publishEntry(EmojiDownEntry entry) {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards, so each publish sets it first.
        setChanged();
        notifyObservers(entry);
    }
}
