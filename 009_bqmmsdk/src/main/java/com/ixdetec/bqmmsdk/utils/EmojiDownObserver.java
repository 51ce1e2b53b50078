/*
 * Turns the untyped java.util Observer callback into a typed one: update calls onEntryChanged only
 * for EmojiDownEntry payloads and ignores any other data.
 */
package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;
import java.util.Observer;

public abstract class EmojiDownObserver implements Observer {
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof EmojiDownEntry) {
            onEntryChanged((EmojiDownEntry) data);
        }
    }

    public abstract void onEntryChanged(EmojiDownEntry entry);
}
