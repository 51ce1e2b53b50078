/*
 * Background job for FacePageFragment that reads the emojis of the fragment's package from the
 * local database and posts them as a message to the fragment's handler.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Message;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;

import java.util.List;

final class FaceDataLoader implements Runnable {
    final FacePageFragment fragment;

    FaceDataLoader(FacePageFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public final void run() {
        BQMMDBService dbService = new BQMMDBService(fragment.aty);
        // With no package nothing is posted, so no pages get built from this path.
        if (fragment.emojiPackage == null) {
            return;
        }
        List<Emoji> someEmojis = dbService.getEmojisByGuid(fragment.emojiPackage.getGuid());
        Message msg = new Message();
        // The handler tells this message apart by its what code; the list travels in obj.
        msg.what = 74599;
        msg.obj = someEmojis;
        fragment.handler.sendMessage(msg);
    }
}
