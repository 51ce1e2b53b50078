package com.ixdetec.bqmmsdk.download.request;

import android.os.Handler;

import com.ixdetec.bqmmsdk.task.jobs.EmojiZipTask;

import java.io.File;

/**
 * After a package zip's download: unpacks it into its directory, reporting 15 on failure, as the
 * engine's EmojiZipTask.
 */
public class ZipExtractHandler implements Runnable {

    private final EmojiZipTask task;

    public ZipExtractHandler(Handler handler, File directory, String name) {
        task = new EmojiZipTask(handler, directory, name);
    }

    @Override
    public void run() {
        task.run();
    }
}
