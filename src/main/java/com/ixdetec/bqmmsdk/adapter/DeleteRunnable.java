/*
 * Does the storage side of a package deletion on a background thread: it deletes the package's
 * cache folder, removes the package and its emojis from packageDao, then hands the position to the
 * adapter's handler for the list update.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.os.Message;

import com.ixdetec.baseframe.utils.FileUtils;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;

import java.io.File;

final class DeleteRunnable implements Runnable {
    final DeleteClickListener parent;
    private final int                   position;

    DeleteRunnable(DeleteClickListener parent,
            int position) {
        this.parent = parent;
        this.position = position;
    }

    public final void run() {
        // The path is mmemoji_cache, the platform separator and the package guid, e.g. guid abc
        // gives mmemoji_cache/abc.
        FileUtils.DeleteFileByPath(this.parent.adapter.mContext, "mmemoji_cache" + File.separator
                + ((EmojiPackage) this.parent.adapter.emojiPackages.get(this.position)).getGuid());
        this.parent.adapter.packageDao.deleteEmojiPackage(((EmojiPackage) this.parent.adapter.emojiPackages.get(this.position)).getGuid());
        this.parent.adapter.packageDao.deleteEmojisByPackage(((EmojiPackage) this.parent.adapter.emojiPackages.get(this.position)).getGuid());
        // Only the position travels in the message, so DeleteHandler looks the package up in
        // emojiPackages again.
        Message message = new Message();
        message.what = 74599;
        message.arg1 = this.position;
        this.parent.adapter.handler.sendMessage(message);
    }
}
