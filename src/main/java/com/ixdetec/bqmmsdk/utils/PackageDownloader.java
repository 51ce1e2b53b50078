/*
 * Mirrors EmojiDownloadManager for the detail pages: addTask converts the task's package, keeps
 * the task under its guid and starts the engine download. notifyUpdate, reached through the
 * PreloadNotifier registration, turns engine progress into a fraction and publishes the task on
 * PackageObservable.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.observer.PackageObservable;
import com.ixdetec.bqmmsdk.sdk.BQMM;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the packages the detail pages ask for through the engine's EmojiDownloader, and
 * publishes each task's progress and end on the PackageObservable.
 */
public class PackageDownloader extends DownloadObserver {

    private static PackageDownloader instance;
    /**
     * Only downloads started by addTask are here; updates for other guids, or after a task has
     * ended, are dropped.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();

    public static synchronized PackageDownloader getInstance() {
        if (instance == null) {
            instance = new PackageDownloader();
            PreloadNotifier.getInstance().addObserver(instance);
        }
        return instance;
    }

    public void addTask(DownloadTask task) {
        EmojiPackage emojiPackage = EmojiBeanConverter.convertPackage(BQMM.getInstance().getApplicationContext(),
                task.getPackage(), false);
        tasks.put(emojiPackage.getGuid(), task);
        EmojiDownloader.downloadPackage(emojiPackage);
    }

    @Override
    public void notifyUpdate(com.ixdetec.bqmmsdk.download2.DownloadTask engineTask) {
        DownloadTask task = tasks.get(engineTask.getEmojiPackage().getGuid());
        if (task == null) {
            return;
        }
        if (engineTask.state == com.ixdetec.bqmmsdk.download2.DownloadTask.DownloadState.DONE) {
            tasks.remove(engineTask.getEmojiPackage().getGuid());
            // A finished download reads as complete even if the last progress update was below the
            // maximum.
            task.setPercent(1f);
            task.state = DownloadState.SUCCESS;
        } else if (engineTask.state == com.ixdetec.bqmmsdk.download2.DownloadTask.DownloadState.FAIL) {
            tasks.remove(engineTask.getEmojiPackage().getGuid());
            // A failed task keeps the last percent it reached.
            task.state = DownloadState.FAIL;
        } else if (engineTask.getMaxProgress() > 0) {
            task.setPercent(engineTask.getProgress() / engineTask.getMaxProgress());
        }
        // Published for every update of a tracked task, whether running, done or failed.
        PackageObservable.getInstance().publishDownloadTask(task);
    }
}
