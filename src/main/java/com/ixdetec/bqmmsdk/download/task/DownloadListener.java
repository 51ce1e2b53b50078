package com.ixdetec.bqmmsdk.download.task;

import com.ixdetec.bqmmsdk.download.DownloadTask;

/**
 * Told each state change of a package download of the later download manager.
 */
public abstract class DownloadListener {

    public abstract void onStateChanged(DownloadTask task);
}
