/*
 * Posts the result of fetchDownloadedGuids to the list's handler under code 74502, where
 * EmojiPackageListHandler passes it to showPackages on the handler's thread.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.os.Message;

final class EmojiPackageLoadRunnable implements Runnable {
    final EmojiPackageList list;

    @Override
    public final void run() {
        Message message = new Message();
        message.obj = list.fetchDownloadedGuids();
        message.what = 74502;
        list.messageHandler.sendMessage(message);
    }

    EmojiPackageLoadRunnable(EmojiPackageList list) {
        this.list=list;
    }
}
