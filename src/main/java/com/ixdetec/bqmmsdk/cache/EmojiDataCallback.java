/*
 * Network callback that converts Emoji2 results into Emoji beans and passes them to the shared
 * EmojiDownloader, which reports to the given EmojiListener. Failures go straight to that
 * listener.
 */
package com.ixdetec.bqmmsdk.cache;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.remote.DataCallback;
import com.valnezo.store.api.model.Emoji2;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.manager.EmojiListener;

import java.util.ArrayList;
import java.util.List;

final class EmojiDataCallback extends DataCallback {

    private EmojiListener listener;

    EmojiDataCallback(EmojiListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object data, long cost) {
        // Unchecked cast. A null result downloads nothing and never calls the listener.
        List<Emoji2> result = (List<Emoji2>) data;

        List<Emoji> formatKeys = new ArrayList<>();

        if (result != null) {
            for (Emoji2 emoji : result) {
                Emoji formatKey = DensityUtils.toEmoji(emoji);
                formatKeys.add(formatKey);
            }

            EmojiDownloader downloader = EmojiDownloader.getInstance();
            downloader.downloadEmojis(formatKeys, listener);
        }
    }

    @Override
    public final void onFailure(int statusCode, String errorMessage) {
        // The code and the message are joined by a space, e.g. 404 and "missing" give "404
        // missing".
        listener.onError(new Exception(statusCode + " " + errorMessage));
    }
}
