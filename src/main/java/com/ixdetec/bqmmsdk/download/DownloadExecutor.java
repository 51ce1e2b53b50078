package com.ixdetec.bqmmsdk.download;

/**
 * The later download manager's name for the DownloadQueue that runs the file downloads.
 */
public final class DownloadExecutor {

    private static DownloadExecutor instance;

    public static synchronized DownloadExecutor getInstance() {
        if (instance == null) {
            instance = new DownloadExecutor();
        }
        return instance;
    }

    public void execute(Runnable request) {
        DownloadQueue.getInstance().add(request);
    }
}
