/*
 * Downloads a whole sticker package, the chat icon plus every emoji thumbnail and full image, into
 * one cache folder named by the package guid. Each request reports to messageHandler_ on the main
 * looper, which counts successes and on the last one saves the package and its emojis through
 * EmojiDataManager. The outcome goes to the handler from start as message 10 on success or 14 on
 * failure. DownloadNotifier is told of each state change along the way.
 */
package com.ixdetec.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.baseframe.utils.PathUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadExecutor;
import com.ixdetec.bqmmsdk.download.request.DownloadRequest;
import com.ixdetec.bqmmsdk.download.request.GifHandler;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.utils.CacheManager;
import com.ixdetec.bqmmsdk.utils.ClickGuard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageDownloadTask extends DownloadTask implements
        Serializable {
    /**
     * The manager's handler, set by start and used only by sendMessage.
     */
    private Handler handler;
    private Context context = EmojiCache.getInstance().getContext();

    private Handler messageHandler_ = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Listeners are notified on every success message, but progress only advances
                // while the state is DOWNLOADING. Once a failure has set FAIL, later successes are
                // not counted and no message 10 is sent.
                case 8:
                    DownloadNotifier.getInstance().notifyStateChanged(
                            PackageDownloadTask.this);
                    synchronized (PackageDownloadTask.this) {
                        if (state
                                .equals(DownloadState.DOWNLOADING)) {
                            setProgress(getProgress() + 1);
                            // With 4 emojis, max is 9, so the ninth counted success finishes the
                            // package: it is saved, marked "nomal" and DONE, and the manager gets
                            // message 10.
                            if (getProgress() == getMax()) {
                                saveEmojiPackage(getPackage(),
                                        EmojiCache.getInstance()
                                                .getContext());
                                CacheManager.getInstance().setPackageState(getPackage().getGuid(),
                                        "nomal");
                                state = DownloadState.DONE;
                                DownloadNotifier.getInstance()
                                        .notifyStateChanged(PackageDownloadTask.this);
                                PackageDownloadTask.this.sendMessage(PackageDownloadTask.this,
                                        10);
                            }
                        }
                    }
                    break;
                // A single failed request fails the whole package at once, and message 14 makes
                // the manager free its slot.
                case 9:
                    CacheManager.getInstance().setPackageState(getPackage().getGuid(), "nomal");
                    state = DownloadState.FAIL;
                    DownloadNotifier.getInstance().notifyStateChanged(
                            PackageDownloadTask.this);
                    PackageDownloadTask.this.sendMessage(PackageDownloadTask.this,
                            14);
                    break;
            }
        }
    };

    /**
     * Saves the package row, then saves each emoji with its thumbnail path (type 1) and image path
     * (type 2), which PathUtils computes from the package and emoji guids.
     */
    private static void saveEmojiPackage(EmojiPackage emojiPackage,
                                         Context context) {
        EmojiDataManager dataManager = EmojiDataManager.getInstance();
        dataManager.savePackage(
                emojiPackage);
        for (int j = 0; j < emojiPackage.getEmojis().size(); j++) {
            Emoji emoji = (Emoji) emojiPackage.getEmojis().get(j);
            emoji.setPathofThumb(PathUtils.getEmojiPath(context,
                    emojiPackage.getGuid(), emoji.getGuid(), 1));
            emoji.setPathofImage(PathUtils.getEmojiPath(context,
                    emojiPackage.getGuid(), emoji.getGuid(), 2));
            dataManager.saveEmoji(
                    emoji);
        }
    }

    private void sendMessage(PackageDownloadTask task, int msgType) {
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    /**
     * Resets progress, sets max to 2n+1 and queues that many requests in the layout noted below;
     * only the full-image requests get a GifHandler. The state is not changed here, so it must
     * already be DOWNLOADING for progress to count.
     */
    public void start(Handler handler) {
        this.handler = handler;
        List<Emoji> assetEmojis = this.getPackage().getEmojis();
        setProgress(0);
        this.setMax(assetEmojis.size() * 2 + 1);
        // index 0 is the keyboard icon, then all thumbnails, then all full images
        for (int i = 0; i < assetEmojis.size() * 2 + 1; i++) {
            String fileName;
            String remoteUrl;
            String guid = null;
            List requestHandlers = new ArrayList();
            File cachePath = ClickGuard.getCacheDir(EmojiCache.getInstance().getContext(),
                    buildCachePath(this.getPackage().getGuid()));
            DownloadRequest request;
            if (i == 0) {
                remoteUrl = getPackage().getChatIcon();
                fileName = "title_keyboard_icon.png";
                request = new DownloadRequest(messageHandler_, remoteUrl,
                        cachePath, fileName);
            } else if (i > 0 && i <= assetEmojis.size()) {
                remoteUrl = assetEmojis.get(i - 1).getThumbail();
                guid = assetEmojis.get(i - 1).getGuid();
                fileName = "THUMB_" + assetEmojis.get(i - 1).getGuid()
                        + ".png";
                request = new DownloadRequest(messageHandler_, remoteUrl,
                        cachePath, fileName);
            } else {
                // Index i past n maps to emoji i-1-n: with n=4, i=5 is emoji 0 and i=8 is emoji 3.
                remoteUrl = assetEmojis.get(i - 1 - assetEmojis.size()).getMainImage();
                guid = assetEmojis.get(i - 1 - assetEmojis.size()).getGuid();
                fileName = "IMAGE_"
                        + assetEmojis.get(i - 1 - assetEmojis.size()).getGuid()
                        + ".gif";
                request = new DownloadRequest(messageHandler_, remoteUrl,
                        cachePath, fileName);
                requestHandlers
                        .add(new GifHandler(guid, this.getPackage().getGuid()));
            }
            request.setHandlers(requestHandlers);
            DownloadExecutor.getInstance().execute(request);
        }
    }

    private String buildCachePath(String packageId) {
        return "mmemoji_cache" + File.separator + packageId;
    }

}
