package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.download2.PreloadNotifier;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers each state change of a package download, of either engine: the tasks of
 * this package's DownloadManager, and those the engine's PreloadNotifier reports.
 */
public class DownloadNotifier extends Observable {

    private static DownloadNotifier instance;

    public static synchronized DownloadNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadNotifier();
            PreloadNotifier.getInstance().addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object task) {
                    instance.publish(task);
                }
            });
        }
        return instance;
    }

    public void notifyStateChanged(DownloadTask task) {
        publish(task);
    }

    private void publish(Object task) {
        // Marked and sent under one lock, so a second task's mark is not cleared by the first
        // send.
        synchronized (this) {
            setChanged();
            notifyObservers(task);
        }
    }
}
