package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.valnezo.sdk.DensityUtils;

/**
 * The packages the keyboard shows before anything is downloaded: one for English, one for the
 * other languages. Each call stores the package and its emojis.
 */
public class DefaultPackages {

    public static EmojiPackage getEnglishPackage() {
        return DensityUtils.buildGreatestHitsPackage();
    }

    public static EmojiPackage getDefaultPackage() {
        return DensityUtils.buildPresetPackage();
    }
}
