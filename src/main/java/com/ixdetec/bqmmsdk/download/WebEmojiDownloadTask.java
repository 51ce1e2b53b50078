/*
 * Downloads one file per web emoji, choosing a GIF or PNG name by whether the emoji is animated,
 * and reports a single result for the batch. Each finished request, success (8) or failure (9),
 * adds one to progress on the main looper. When progress equals the emoji count, message 16 or 17
 * goes to the handler from start; the message that completed the count decides which one.
 */
package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.download.DownloadExecutor;
import com.ixdetec.bqmmsdk.download.request.DownloadRequest;
import com.ixdetec.bqmmsdk.download.request.GifHandler;
import com.ixdetec.bqmmsdk.download.request.WebEmojiStoreHandler;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.utils.ClickGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebEmojiDownloadTask {
    private List<WebEmoji> emojis;
    private String guid;
    private float progress;
    /**
     * Set by start; sendMessage relies on it.
     */
    private Handler handler;
    private Context context = EmojiCache.getInstance().getContext();

    private Handler messageHandler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    setProgress(getProgress() + 1);
                    // With 2 emojis the second finished request decides the result; an empty list
                    // never sends one.
                    if (getProgress() == emojis.size()) {
                        WebEmojiDownloadTask.this.sendMessage(WebEmojiDownloadTask.this, 16);
                    }
                    break;
                case 9:
                    setProgress(getProgress() + 1);
                    if (getProgress() == emojis.size()) {
                        WebEmojiDownloadTask.this.sendMessage(WebEmojiDownloadTask.this, 17);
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

    public List<WebEmoji> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<WebEmoji> emojis) {
        this.emojis = emojis;
    }

    public String getGuid() {
        return guid;
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }

    private void sendMessage(WebEmojiDownloadTask task, int msgtype) {
        Message msg = handler.obtainMessage();
        msg.what = msgtype;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    /**
     * Resets progress and queues one request per emoji, always taking the URL from getMainImage.
     * Animated emojis are stored as IMAGE_<guid>.gif with a GifHandler (third argument true) and a
     * type 2 store handler; the others as THUMB_<guid>.png with a type 1 store handler. Each file
     * goes in the cache folder of that emoji's own package id, so one batch can span several
     * folders.
     */
    public void start(Handler handler) {
        this.handler = handler;
        List<WebEmoji> emojis = getEmojis();
        setProgress(0);
        for (int i = 0; i < emojis.size(); i++) {
            WebEmoji webEmoji = emojis.get(i);
            String fileName;
            String remoteUrl;
            String guid = null;
            String packageId;
            List requestHandlers = new ArrayList();
            DownloadRequest request;
            guid = emojis.get(i).getGuid();
            if (webEmoji.getIs_animated()) {
                fileName = "IMAGE_" + guid + ".gif";
            } else {
                fileName = "THUMB_" + emojis.get(i).getGuid() + ".png";
            }
            remoteUrl = emojis.get(i).getMainImage();
            packageId = emojis.get(i).getPackageId();
            File cachePath = ClickGuard.getCacheDir(EmojiCache.getInstance().getContext(), buildCachePath(packageId));
            request = new DownloadRequest(messageHandler, remoteUrl, cachePath, fileName);
            if (webEmoji.getIs_animated()) {
                requestHandlers.add(new GifHandler(guid, packageId, true));
                requestHandlers.add(new WebEmojiStoreHandler(context, webEmoji, 2));
            } else {
                requestHandlers.add(new WebEmojiStoreHandler(context, webEmoji, 1));
            }
            request.setHandlers(requestHandlers);
            DownloadExecutor.getInstance().execute(request);
        }
    }

    /**
     * Relative path mmemoji_cache/<packageId>, which ClickGuard.getCacheDir resolves.
     */
    private String buildCachePath(String packageId) {
        return "mmemoji_cache" + File.separator + packageId;
    }

}
