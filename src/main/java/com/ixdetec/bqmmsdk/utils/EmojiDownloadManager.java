/*
 * startDownload converts the entry's package, keeps the entry under the package guid and starts
 * the engine download. The engine's PreloadNotifier then calls notifyUpdate, which copies progress
 * into the matching entry, sets its status and publishes it. Entries leave the map once their
 * download is done or failed.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the packages the store pages ask for through the engine's EmojiDownloader, and
 * publishes each entry's progress and end on the DownloadStatusObservable.
 */
public class EmojiDownloadManager extends DownloadObserver {

    private static EmojiDownloadManager instance;
    /**
     * Keyed by package guid; only downloads started here are in it, so engine updates for any
     * other package are ignored.
     */
    private final Map<String, EmojiDownEntry> entries = new ConcurrentHashMap<String, EmojiDownEntry>();

    public static synchronized EmojiDownloadManager getInstance() {
        if (instance == null) {
            instance = new EmojiDownloadManager();
            // Registered once, when the single instance is created, so the engine's download
            // updates reach notifyUpdate.
            PreloadNotifier.getInstance().addObserver(instance);
        }
        return instance;
    }

    public void startDownload(Context context, EmojiDownEntry entry) {
        EmojiPackage emojiPackage = EmojiBeanConverter.convertPackage(context, entry.getEmoticonPackage(), false);
        emojiPackage.setIsDefaultPackage(entry.getIsDefaultPackage());
        // Stored before the download starts so the first update finds its entry; starting the same
        // guid again replaces the earlier entry.
        entries.put(emojiPackage.getGuid(), entry);
        EmojiDownloader.downloadPackage(emojiPackage);
    }

    @Override
    public void notifyUpdate(DownloadTask task) {
        EmojiDownEntry entry = entries.get(task.getEmojiPackage().getGuid());
        if (entry == null) {
            return;
        }
        entry.setProgress(task.getProgress());
        // A zero maximum leaves the earlier total in place.
        if (task.getMaxProgress() > 0) {
            entry.setTotal_size(task.getMaxProgress());
        }
        if (task.state == DownloadTask.DownloadState.DONE) {
            // Removed on done or failure, so later updates for that guid are ignored until it is
            // started again.
            entries.remove(task.getEmojiPackage().getGuid());
            entry.status = EmojiDownEntry.DownLoadStatus.DONE;
        } else if (task.state == DownloadTask.DownloadState.FAIL) {
            entries.remove(task.getEmojiPackage().getGuid());
            entry.status = EmojiDownEntry.DownLoadStatus.FAIL;
        } else {
            entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
        }
        // Published for every update of a tracked entry, whether running, done or failed.
        DownloadStatusObservable.getInstance().addDownloadEntry(entry);
    }
}
