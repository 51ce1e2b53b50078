/*
 * Fetches a package as one zip file and extracts it with a ZipExtractHandler into the package's
 * cache folder. While the state is DOWNLOADING, each success message 8 counts toward max. Reaching
 * max saves the package, marks it "nomal" and DONE, and sends message 10 to the handler from
 * start. Message 15, carrying the zip File, deletes that file and restarts the download, up to
 * three times.
 */
package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.request.DownloadRequest;
import com.ixdetec.bqmmsdk.download.request.ZipExtractHandler;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.utils.CacheManager;
import com.ixdetec.bqmmsdk.utils.ClickGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.valnezo.util.ServerOrigin;

public class PackageZipDownloadTask extends DownloadTask {

    private Handler handler;
    /**
     * Kept across restarts, so the retry limit covers every attempt made by this task.
     */
    private int retryCount = 0;
    private Context context = EmojiCache.getInstance().getContext();

    private Handler messageHandler_ = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    if (state
                            .equals(DownloadState.DOWNLOADING)) {
                        setProgress(getProgress() + 1);
                        if (getProgress() == getMax()) {
                            saveEmojiPackage(getPackage());
                            CacheManager.getInstance().setPackageState(getPackage().getGuid(),
                                    "nomal");
                            state = DownloadState.DONE;
                            PackageZipDownloadTask.this.sendMessage(PackageZipDownloadTask.this,
                                    10);
                        }
                    }
                    break;
                case 15:
                    // Message 15 carries the zip File as its payload.
                    File zipFile = (File) msg.obj;
                    retryDownload(zipFile);
                    break;
            }
        }
    };

    private static void saveEmojiPackage(EmojiPackage emojiPackage) {
        EmojiDataManager.getInstance().savePackage(emojiPackage);
    }

    private void sendMessage(PackageZipDownloadTask task, int msgType) {
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    public void start(Handler handler) {
        this.handler = handler;
        File cachePath = ClickGuard.getCacheDir(EmojiCache.getInstance().getContext(),
                buildCachePath(this.getPackage().getGuid()));
        // The current time is appended as a query parameter, so every attempt, including each
        // retry, requests a different URL.
        String remoteUrl = ServerOrigin.apply("http://cdn.example/"
                + this.getPackage().getGuid() + ".zip?timestamp=" + System.currentTimeMillis());
        long size = ClickGuard.getSize(cachePath);
        // clear the package cache once it grows past 20 MB
        if (size > 1024 * 1024 * 20) {
            Logger.log(cachePath + " size has exceed limit." + size);
            ClickGuard.deleteFile(cachePath, false);
        }
        String fileName = this.getPackage().getGuid() + ".zip";
        DownloadRequest request = new DownloadRequest(messageHandler_, remoteUrl,
                cachePath, fileName);
        // The extractor shares messageHandler_, so its messages are handled by the same switch as
        // the download's.
        ZipExtractHandler extractTask = new ZipExtractHandler(messageHandler_, cachePath,
                this.getPackage().getGuid());
        List requestHandlers = new ArrayList();
        requestHandlers.add(extractTask);
        request.setHandlers(requestHandlers);
        DownloadExecutor.getInstance().execute(request);
    }

    private void retryDownload(File zipFile) {
        // retryCount is 0, 1 or 2 when this check passes, so a task gets three restarts and four
        // attempts in all. After that the zip is deleted and the manager gets message 14.
        if (retryCount <= 2) {
            retryCount++;
            zipFile.delete();
            start(handler);
        } else {
            zipFile.delete();
            sendMessage(this,
                    14);
        }
    }

    private String buildCachePath(String packageId) {
        return "mmemoji_cache" + File.separator + packageId;
    }

}
