package com.ixdetec.bqmmsdk.download.task;

import java.util.Observable;
import java.util.Observer;

/**
 * Watches the package downloads of the DownloadNotifier: a subclass takes the tasks of the engine
 * it shows, the engine's (notifyUpdate) or the later download manager's (onDownloadStateChanged).
 */
public abstract class DownloadObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof com.ixdetec.bqmmsdk.download2.DownloadTask) {
            notifyUpdate((com.ixdetec.bqmmsdk.download2.DownloadTask) data);
        } else if (data instanceof com.ixdetec.bqmmsdk.download.DownloadTask) {
            onDownloadStateChanged((com.ixdetec.bqmmsdk.download.DownloadTask) data);
        }
    }

    public void notifyUpdate(com.ixdetec.bqmmsdk.download2.DownloadTask task) {
    }

    public void onDownloadStateChanged(com.ixdetec.bqmmsdk.download.DownloadTask task) {
    }
}
