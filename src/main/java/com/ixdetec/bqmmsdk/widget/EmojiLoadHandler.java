/*
 * Delivers loaded emoji lists to EmojiView on the thread whose Looper this handler was created on.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * @local Emoji加载消息响应
 */
final class EmojiLoadHandler extends Handler {

    final EmojiView owner;

    EmojiLoadHandler(EmojiView owner) {
        this.owner = owner;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Message code 74600 carries a List<Emoji> in obj; every other code is dropped.
            case 74600: {
                List<Emoji> emojis = (List<Emoji>) msg.obj;
                owner.showEmojis(emojis);
                break;
            }
            default:
                break;
        }
    }
}
