package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;

/**
 * Hands each change of a package download entry to its observers, and to the observers of the
 * other generations' entry observables.
 */
public class DownloadStatusObservable extends Observable {

    private static DownloadStatusObservable instance;

    public static synchronized DownloadStatusObservable getInstance() {
        if (instance == null) {
            instance = new DownloadStatusObservable();
        }
        return instance;
    }

    public void addDownloadEntry(EmojiDownEntry entry) {
        synchronized (this) {
            setChanged();
        }
        notifyObservers(entry);
        EmojiDownloadObservable.getInstance().publishEntry(entry);
    }
}
