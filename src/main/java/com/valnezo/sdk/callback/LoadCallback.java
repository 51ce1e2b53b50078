/*
 * Receives the result of an asynchronous load: a list of sticker items, or an error code with a
 * message.
 */
package com.valnezo.sdk.callback;

import com.valnezo.sticker.model.StickerInfo;

import java.util.ArrayList;

/**
 * Async callback of load items.
 */
public interface LoadCallback {
    void onResult(ArrayList<StickerInfo> items);

    void onError(int requestCode, String msg);
}
