/*
 * Starts package downloads and spreads their state changes. On first use it subscribes once to
 * DownloadNotifier and relays each published DownloadTask to every registered DownloadListener;
 * DownloadObservers attach to that notifier directly and see everything it publishes. download()
 * wraps a package in a DOWNLOADING task, hands it to DownloadManager, then announces it.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadObserver;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts package downloads on the later download manager, and tells the listeners and observers
 * of the keyboard pages and the store list each state change.
 */
public class EmojiPackageRepository {

    private static EmojiPackageRepository instance;
    /**
     * Copy-on-write lets the relay loop walk a snapshot while listeners are added or removed
     * elsewhere.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public static synchronized EmojiPackageRepository getInstance() {
        if (instance == null) {
            instance = new EmojiPackageRepository();
            DownloadNotifier.getInstance().addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // Objects that are not DownloadTask, such as those relayed from the preload
                    // notifier, reach observers but not listeners.
                    if (data instanceof DownloadTask) {
                        for (DownloadListener listener : instance.listeners) {
                            listener.onStateChanged((DownloadTask) data);
                        }
                    }
                }
            });
        }
        return instance;
    }

    public void download(EmojiPackage emojiPackage) {
        PackageDownloadTask task = new PackageDownloadTask();
        task.setPackage(emojiPackage);
        task.state = DownloadTask.DownloadState.DOWNLOADING;
        DownloadManager.getInstance().addPackage(task);
        // addPackage has already marked the package downloading in CacheManager, so receivers of
        // this notice see that state.
        DownloadNotifier.getInstance().notifyStateChanged(task);
    }

    public void addListener(DownloadListener listener) {
        // A listener already in the list is not added again, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void addObserver(DownloadObserver observer) {
        DownloadNotifier.getInstance().addObserver(observer);
    }

    public void removeObserver(DownloadObserver observer) {
        DownloadNotifier.getInstance().deleteObserver(observer);
    }
}
