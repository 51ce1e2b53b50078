package com.valnezo.store.visible.ui;

import android.graphics.drawable.Drawable;

/**
 * 提供 Unicode 表情的图片。
 */
public interface DTStoreUnicodeEmojiDrawableProvider {
    /**
     * 返回码位对应的表情图片。
     */
    Drawable getDrawableFromCodePoint(int codePoint);
}
