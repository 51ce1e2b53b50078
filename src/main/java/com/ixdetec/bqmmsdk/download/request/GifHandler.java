package com.ixdetec.bqmmsdk.download.request;

import com.ixdetec.bqmmsdk.task.jobs.GifSaveTask;

/**
 * After a GIF's download: splits it into frames, as the engine's GifSaveTask.
 */
public class GifHandler implements Runnable {

    private final GifSaveTask task;

    public GifHandler(String guid, String packageId) {
        task = new GifSaveTask(guid, packageId);
    }

    public GifHandler(String guid, String packageId, boolean saveToDb) {
        task = new GifSaveTask(guid, packageId, saveToDb);
    }

    @Override
    public void run() {
        task.run();
    }
}
