/*
 * Receives the outcome of an ImageLoader request for a shortcut emoji. On success it posts a
 * ShortcutImageUpdater to the popup task's handler, so the view changes run on that handler's
 * thread. The final fields hold the views, emoji, listener and context the updater reads through
 * this callback.
 */
package com.ixdetec.bqmmsdk.task;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.loader.ImageLoader;
import com.ixdetec.bqmmsdk.sdk.EmojiCallbacks;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.widget.GifMovieView;

class ShortcutImageCallback implements ImageLoader.Callback {
    final GifMovieView imageView;
    final EmojiPreviewView emojiView;
    final Emoji emoji;
    final EmojiCallbacks.OnEmojiSelectListener listener;
    final Context context;
    final BQMMPopupViewTask popupTask;

    ShortcutImageCallback(BQMMPopupViewTask popupTask, GifMovieView imageView, EmojiPreviewView emojiView, Emoji emoji, EmojiCallbacks.OnEmojiSelectListener listener, Context context) {
        this.popupTask = popupTask;
        this.imageView = imageView;
        this.emojiView = emojiView;
        this.emoji = emoji;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSuccess(String path) {
        // The loaded path is ignored, and success alone triggers the update.
        popupTask.handler.post(new ShortcutImageUpdater(this));
    }

    /**
     * Failure posts nothing, so both views stay as they were.
     */
    @Override
    public void onFailure() {

    }

}
