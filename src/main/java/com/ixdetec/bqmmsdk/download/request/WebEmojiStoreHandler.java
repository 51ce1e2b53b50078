package com.ixdetec.bqmmsdk.download.request;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.task.jobs.WebEmojiPathTask;

/**
 * After a web emoji's file download: stores its path (1 thumbnail, 2 image), as the engine's
 * WebEmojiPathTask.
 */
public class WebEmojiStoreHandler implements Runnable {

    private final WebEmojiPathTask task;

    public WebEmojiStoreHandler(Context context, WebEmoji webEmoji, int type) {
        task = new WebEmojiPathTask(context, webEmoji, type);
    }

    @Override
    public void run() {
        task.run();
    }
}
