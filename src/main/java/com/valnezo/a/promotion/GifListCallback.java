/*
 * Receives a GIF list request's outcome: the parsed stickers, or an error code and message.
 */
package com.valnezo.a.promotion;

import com.valnezo.sticker.model.StickerInfo;

import java.util.ArrayList;

public interface GifListCallback {
    void onGifsLoaded(ArrayList<StickerInfo> gifs);

    void onGifsFailed(int errorCode, String message);
}
