package com.ixdetec.bqmmsdk.download.request;

import android.os.Handler;

import com.ixdetec.bqmmsdk.task.jobs.FileCheckTask;

import java.io.File;
import java.util.List;

/**
 * One file of a download: fetches the url into the directory under the name, runs the handlers
 * after it, and reports 8 (done) or 9 (failed) to the handler, as the engine's FileCheckTask.
 */
public class DownloadRequest implements Runnable {

    private final FileCheckTask task;

    public DownloadRequest(Handler handler, String url, File directory, String fileName) {
        task = new FileCheckTask(handler, url, directory, fileName);
    }

    public void setHandlers(List<Runnable> handlers) {
        task.setTasks(handlers);
    }

    @Override
    public void run() {
        task.run();
    }
}
