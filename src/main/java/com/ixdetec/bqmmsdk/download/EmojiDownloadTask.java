/*
 * Downloads the thumbnail and the full image of every emoji in a batch, one DownloadRequest each,
 * and reports a single result to the handler passed to start. Each finished request, success or
 * failure, adds one to progress on the main looper. When progress reaches twice the emoji count,
 * message 11 or 13 goes to that handler with the task as payload. Files are cached in a folder for
 * each emoji package id.
 */
package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.download.DownloadExecutor;
import com.ixdetec.bqmmsdk.download.request.DownloadRequest;
import com.ixdetec.bqmmsdk.download.request.EmojiStoreHandler;
import com.ixdetec.bqmmsdk.download.request.GifHandler;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.utils.ClickGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmojiDownloadTask {
    private List<Emoji> emojis;
    private String guid;
    private float progress;
    /**
     * Set by start and used only by sendMessage.
     */
    private Handler messageHandler;
    private Context context = EmojiCache.getInstance().getContext();

    private Handler progressHandler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages 8 and 9 each count one finished request, and the message that completes the
            // count decides the result. With 3 emojis the sixth message decides: 11 if it is an 8,
            // and 13 if it is a 9. An empty list never sends a result.
            switch (msg.what) {
                case 8:
                    setProgress(getProgress() + 1);
                    if (getProgress() == emojis.size() * 2) {
                        EmojiDownloadTask.this.sendMessage(EmojiDownloadTask.this, 11);
                    }
                    break;
                case 9:
                    setProgress(getProgress() + 1);
                    if (getProgress() == emojis.size() * 2) {
                        EmojiDownloadTask.this.sendMessage(EmojiDownloadTask.this, 13);
                    }
                    break;
            }

        }
    };


    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis;
    }

    public String getGuid() {
        return guid;
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }

    private void sendMessage(EmojiDownloadTask task, int msgtype) {
        Message msg = messageHandler.obtainMessage();
        msg.what = msgtype;
        msg.obj = task;
        messageHandler.sendMessage(msg);
    }

    /**
     * Resets progress to 0 and queues 2n requests. Index i below n fetches emoji i's thumbnail as
     * THUMB_<guid>.png with a type 1 store handler. Index n+k fetches emoji k's main image as
     * IMAGE_<guid>.gif with a GifHandler and a type 2 store handler.
     */
    public void start(Handler handler) {
        this.messageHandler = handler;
        List<Emoji> emojis = getEmojis();
        setProgress(0);
        // first pass fetches the thumbnails, second pass the full images
        for (int i = 0; i < emojis.size() * 2; i++) {
            String fileName;
            String remoteUrl;
            String guid = null;
            String packageId;
            List requestHandlers = new ArrayList();
            DownloadRequest request;
            if (i < emojis.size()) {
                fileName = "THUMB_" + emojis.get(i).getGuid() + ".png";
                remoteUrl = emojis.get(i).getThumbail();
                packageId = emojis.get(i).getPackageId();
                File cachePath = ClickGuard.getCacheDir(EmojiCache.getInstance().getContext(), buildCachePath(packageId));
                request = new DownloadRequest(progressHandler, remoteUrl, cachePath, fileName);
                requestHandlers.add(new EmojiStoreHandler(context, emojis.get(i), 1));
            } else {
                guid = emojis.get(i - emojis.size()).getGuid();
                fileName = "IMAGE_" + guid + ".gif";
                remoteUrl = emojis.get(i - emojis.size()).getMainImage();
                packageId = emojis.get(i - emojis.size()).getPackageId();
                File cachePath = ClickGuard.getCacheDir(EmojiCache.getInstance().getContext(), buildCachePath(packageId));
                request = new DownloadRequest(progressHandler, remoteUrl, cachePath, fileName);
                requestHandlers.add(new GifHandler(guid, packageId));
                requestHandlers.add(new EmojiStoreHandler(context, emojis.get(i - emojis.size()), 2));
            }
            request.setHandlers(requestHandlers);
            DownloadExecutor.getInstance().execute(request);
        }
    }

    private String buildCachePath(String packageId) {
        return "mmemoji_cache" + File.separator + packageId;
    }

}
