/*
 * After a successful load, on the popup task's handler, this empties and hides the GIF view. It
 * then shows the callback's emoji in the preview view and routes clicks on it to a
 * ShortcutEmojiClickListener.
 */
package com.ixdetec.bqmmsdk.task;

import android.view.View;

class ShortcutImageUpdater implements Runnable {
    final ShortcutImageCallback callback;

    ShortcutImageUpdater(ShortcutImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.imageView.setMovie(null);
        callback.imageView.setVisibility(View.GONE);
        callback.emojiView.setEmoji(callback.emoji);
        callback.emojiView.setOnClickListener(new ShortcutEmojiClickListener(this));
    }
}
