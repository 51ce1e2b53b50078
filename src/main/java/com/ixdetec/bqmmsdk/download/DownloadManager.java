/*
 * Runs sticker downloads from one singleton and routes every task result back through a single
 * main-looper Handler. Package tasks share a limit of two entries in downloadingPackages, and
 * extra tasks wait in pendingQueue until a finished package frees a slot. A package with no emoji
 * list first has its detail fetched from the store API, which fills the list and then starts the
 * task. Emoji and web-emoji batch tasks are keyed by guid to the callback that receives their
 * result.
 */
package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.endpoint.CallbackApi;
import com.valnezo.store.api.endpoint.PackageApi;
import com.valnezo.store.api.model.StickerPackage;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.EmojiDownloadCallback;
import com.ixdetec.bqmmsdk.packages.WebEmojiDownloadCallback;
import com.ixdetec.bqmmsdk.utils.CacheManager;
import com.ixdetec.bqmmsdk.utils.PackageParser;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager {

    /**
     * Created lazily by getInstance, which must assign the static context first because the
     * handler field initializer reads it.
     */
    private static DownloadManager instance;
    /**
     * Packages counted against the two-slot limit, keyed by package guid. A second task with the
     * same guid replaces the first entry.
     */
    private HashMap<String, DownloadTask> downloadingPackages = new HashMap<String, DownloadTask>();
    private LinkedBlockingDeque<DownloadTask> pendingQueue = new LinkedBlockingDeque<DownloadTask>();
    private static Context context;
    private LocalBroadcastManager broadcastManager;
    /**
     * Result callbacks keyed by task guid. Registering the same guid again overwrites the earlier
     * callback, which is then never called.
     */
    private HashMap<String, EmojiDownloadCallback> emojiTasks = new HashMap<String, EmojiDownloadCallback>();
    private HashMap<String, WebEmojiDownloadCallback> webEmojiTasks = new HashMap<String, WebEmojiDownloadCallback>();

    // 10/14: package done/failed, 11/13: emoji batch done/failed, 16/17: web emoji batch done/failed
    private Handler handler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the task that sent the message, so each cast has to match its code:
            // package tasks for 10 and 14, EmojiDownloadTask for 11 and 13, WebEmojiDownloadTask
            // for 16 and 17.
            switch (msg.what) {
                case 10: {
                    DownloadTask task = (DownloadTask) msg.obj;
                    // The store is only told of the download when the package has a guid, but the
                    // broadcast and the slot release happen either way.
                    if (!TextUtils.isEmpty(task.getPackage().getGuid())) {
                        CallbackApi.reportPackageAction(task.getPackage().getGuid(), "download");
                    }
                    sendPackageAddedBroadcast(task.getPackage().getGuid(),
                            task.getPackage());
                    onPackageFinished(task);
                }
                    break;
                case 14:
                    onPackageFinished((DownloadTask) msg.obj);
                    break;
                case 11:
                    onEmojiDownloadSucceeded((EmojiDownloadTask) msg.obj);
                    break;
                case 13:
                    onEmojiDownloadFailed(((EmojiDownloadTask) msg.obj).getGuid());
                    break;
                case 16:
                    onWebEmojiDownloadSucceeded((WebEmojiDownloadTask) msg.obj);
                    break;
                case 17:
                    onGifDownloadFailed(((WebEmojiDownloadTask) msg.obj).getGuid());
                    break;
            }
        }
    };

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            context = EmojiCache.getInstance().getContext();
            instance = new DownloadManager();
        }
        return instance;
    }

    private void onEmojiDownloadSucceeded(EmojiDownloadTask task) {
        // The callback is removed rather than read, so it fires at most once; a result for an
        // unknown or already-answered guid is dropped.
        EmojiDownloadCallback emojiTask = emojiTasks
                .remove(task.getGuid());
        if (emojiTask != null) {
            emojiTask.onSuccess(task.getEmojis());
        }
    }

    private void onEmojiDownloadFailed(String guid) {
        EmojiDownloadCallback emojiTask = emojiTasks.remove(guid);
        if (emojiTask != null) {
            emojiTask.onFailure(new Exception("BQMM emoji download failed."));
        }
    }

    private void onWebEmojiDownloadSucceeded(WebEmojiDownloadTask task) {
        WebEmojiDownloadCallback emojiTask = webEmojiTasks.remove(task.getGuid());
        if (emojiTask != null) {
            emojiTask.onSuccess(task.getEmojis());
        }
    }

    private void onGifDownloadFailed(String guid) {
        WebEmojiDownloadCallback emojiTask = webEmojiTasks.remove(guid);
        if (emojiTask != null) {
            emojiTask.onFailure(new Exception("BQMM gif download failed."));
        }
    }

    /**
     * The package is marked "downloading" first, so that state is set even when the task only
     * joins the queue. With two or more packages active the task waits. Otherwise a package that
     * already has emojis starts at once, and one without emojis has its details fetched.
     */
    public void addPackage(PackageDownloadTask task) {
        CacheManager.getInstance().setPackageState(task.getPackage().getGuid(), "downloading");
        // at most two packages are fetched at once, the rest wait in the queue
        if (downloadingPackages.size() >= 2) {
            pendingQueue.offer(task);
        } else {
            if (task.getPackage().getEmojis() != null
                    && task.getPackage().getEmojis().size() != 0) {
                task.start(handler);
            } else {
                // The entry is added right after the asynchronous fetch is issued, so the slot
                // stays held while the details load.
                fetchPackageDetail(task);
                downloadingPackages.put(
                        task.getPackage().getGuid(), task);
            }
        }
    }

    public void registerEmojiTask(EmojiDownloadTask task,
                                  EmojiDownloadCallback emojiTask) {
        emojiTasks.put(task.getGuid(), emojiTask);
        task.start(handler);
    }

    public void registerWebEmojiTask(WebEmojiDownloadTask task,
                                     WebEmojiDownloadCallback emojiTask) {
        webEmojiTasks.put(task.getGuid(), emojiTask);
        task.start(handler);
    }


    public void startZipDownload(PackageZipDownloadTask task) {
        task.start(handler);
    }

    /**
     * Releases the finished package's slot if it holds one, then starts at most one queued task. A
     * PackageDownloadTask starts directly when its emoji list is non-empty and after a detail
     * fetch otherwise; a PackageZipDownloadTask starts as a zip download. An empty queue starts
     * nothing.
     */
    private void onPackageFinished(DownloadTask task) {
        if (downloadingPackages.size() > 0
                && downloadingPackages.containsKey(task.getPackage()
                .getGuid())) {
            downloadingPackages.remove(task.getPackage().getGuid());
        }

        DownloadTask packageTask = pendingQueue.poll();
        if (null != packageTask) {
            if (packageTask instanceof PackageDownloadTask) {
                if (packageTask.getPackage().getEmojis() != null
                        && packageTask.getPackage().getEmojis().size() != 0) {
                    ((PackageDownloadTask) packageTask)
                            .start(handler);
                } else {
                    startPackageDownload((PackageDownloadTask) packageTask);
                }
            } else if (packageTask instanceof PackageZipDownloadTask) {
                startZipDownload((PackageZipDownloadTask) packageTask);
            }
        }
    }

    private void startPackageDownload(final PackageDownloadTask packageTask) {
        fetchPackageDetail(packageTask);
        downloadingPackages.put(packageTask.getPackage().getGuid(),
                packageTask);
    }

    /**
     * On success the emojis are parsed into the package, the state becomes DOWNLOADING
     * (PackageDownloadTask only counts progress in that state) and the task starts. On failure the
     * package goes back to "nomal", the task is marked FAIL, and onPackageFinished frees the slot
     * so the queue keeps moving.
     */
    private void fetchPackageDetail(final PackageDownloadTask packageTask) {
        new PackageApi().getPackage(packageTask.getPackage()
                .getGuid(), new StoreCallback() {
            public void handlePackageDetail(StickerPackage result, long timestamp) {

                List emojis = PackageParser.parseEmojis(result.getEmojis());
                packageTask.state = DownloadTask.DownloadState.DOWNLOADING;
                packageTask.getPackage().setEmojis(emojis);
                packageTask.start(handler);

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Logger.log("errorcode=" + errorCode + " " + msg
                        + " when getPackageDetail");
                CacheManager.getInstance().setPackageState(packageTask.getPackage().getGuid(), "nomal");
                packageTask.state = DownloadTask.DownloadState.FAIL;
                DownloadNotifier.getInstance().notifyStateChanged(packageTask);
                onPackageFinished(packageTask);
            }

            @Override
            public void onSuccess(Object result, long timestamp) {
                handlePackageDetail((StickerPackage) result, timestamp);
            }
        });
    }

    /**
     * Sent only within this process through LocalBroadcastManager, so a receiver must register
     * locally for the "notification_package" action to get the guid and the package.
     */
    protected void sendPackageAddedBroadcast(String guid,
                                             EmojiPackage emojiPackage) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent1 = new Intent("notification_package");
        intent1.putExtra("notification_package", "1");
        intent1.putExtra("packagechange_action", "packagechange_action_add");
        intent1.putExtra("packagechange_content", guid);
        intent1.putExtra("packagechange_package", emojiPackage);
        broadcastManager.sendBroadcast(intent1);
    }
}
