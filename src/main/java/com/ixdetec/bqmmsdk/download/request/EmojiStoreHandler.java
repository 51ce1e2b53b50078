package com.ixdetec.bqmmsdk.download.request;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.task.jobs.EmojiPathTask;

/**
 * After an emoji's file download: stores its path (1 thumbnail, 2 image) and the emoji, as the
 * engine's EmojiPathTask.
 */
public class EmojiStoreHandler implements Runnable {

    private final EmojiPathTask task;

    public EmojiStoreHandler(Context context, Emoji emoji, int type) {
        task = new EmojiPathTask(context, emoji, type);
    }

    @Override
    public void run() {
        task.run();
    }
}
