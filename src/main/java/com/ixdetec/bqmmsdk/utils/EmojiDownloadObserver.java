/*
 * Base for store-page listeners: notifications whose data is not an EmojiDownEntry are ignored,
 * entries go to onStatusChanged.
 */
package com.ixdetec.bqmmsdk.utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Gets each change of a package download entry.
 */
public abstract class EmojiDownloadObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof EmojiDownEntry) {
            onStatusChanged((EmojiDownEntry) data);
        }
    }

    public abstract void onStatusChanged(EmojiDownEntry entry);
}
