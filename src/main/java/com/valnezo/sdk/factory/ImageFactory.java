package com.valnezo.sdk.factory;

import com.valnezo.sticker.model.StickerInfo;
import com.valnezo.sdk.codec.GifEntry;
import com.valnezo.sdk.model.DTImage;

public class ImageFactory {

    /**
     * Builds the public image model from a sticker. The cache path stays null when the sticker has
     * no main entry.
     */
    public static DTImage createImage(String adId, StickerInfo sticker) {
        String cachePath = null;
        if (sticker.getMain() != null) {
            // GifEntry is built here only to derive the cache path.
            cachePath = new GifEntry(sticker.getMain(), adId, sticker.isTmpAdgif()).getCachePath();
        }

        return new DTImage(sticker.getGuid(),
                sticker.getText(),
                cachePath,
                sticker.getWidth(),
                sticker.getHeight(),
                sticker.isAnimated());
    }
}
