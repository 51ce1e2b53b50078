/*
 * Static converters from the store server's models to local beans, each passing straight to
 * DensityUtils: emojis, packages, and packages with a downloaded flag.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.api.model.StickerPackage;

import java.util.List;

/**
 * Turns the store server's packages and emojis into the local beans, as DensityUtils does.
 */
public class PackageParser {

    public static List<Emoji> parseEmojis(List<Emoji2> emojis) {
        return DensityUtils.toEmojis(emojis);
    }

    public static List<EmojiPackage> parsePackages(Context context, List<StickerPackage> packages) {
        return DensityUtils.toEmojiPackages(context, packages);
    }

    /**
     * The downloaded flag is handed to DensityUtils unchanged alongside the list.
     */
    public static List<EmojiPackage> parsePackageDetails(Context context, List<StickerPackage> packages,
            boolean downloaded) {
        return DensityUtils.toEmojiPackagesWithFlag(context, packages, downloaded);
    }
}
