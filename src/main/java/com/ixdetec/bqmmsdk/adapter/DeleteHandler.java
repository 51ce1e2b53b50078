/*
 * Finishes a package deletion once DeleteRunnable posts message 74599 with the row position in
 * arg1: it reports the package to the adapter, removes the row, refreshes the list and closes the
 * progress dialog.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

final class DeleteHandler extends Handler {
    final EmojiPackageManageAdapter adapter;

    DeleteHandler(EmojiPackageManageAdapter adapter) {
        this.adapter = adapter;
    }

    public final void handleMessage(Message msg) {
        int mMessage = msg.what;
        // Messages with any other what value are ignored.
        switch (mMessage) {
            case 74599:
                // The package is read before the remove below, so onPackageDeleted still gets the
                // entry at arg1.
                this.adapter.onPackageDeleted(((EmojiPackage) this.adapter.emojiPackages.get(msg.arg1)).getGuid(),
                        (EmojiPackage) this.adapter.emojiPackages.get(msg.arg1));
                this.adapter.emojiPackages.remove(msg.arg1);
                this.adapter.notifyDataSetChanged();

                try {
                    Thread.sleep(500);// 延迟隐藏
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.adapter.progressDialog.dismiss();
                break;
        }
    }
}
