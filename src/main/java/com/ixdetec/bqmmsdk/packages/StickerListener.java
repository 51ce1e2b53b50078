package com.ixdetec.bqmmsdk.packages;

/**
 * Told the sticker the user picked: its guid and the message text to send for it.
 */
public interface StickerListener {

    void onSticker(String guid, String emoji);
}
