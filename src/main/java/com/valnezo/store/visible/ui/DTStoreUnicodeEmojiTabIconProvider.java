package com.valnezo.store.visible.ui;

import android.graphics.drawable.Drawable;

/**
 * 提供键盘中 Unicode 表情标签的图标。
 */
public interface DTStoreUnicodeEmojiTabIconProvider {
    /**
     * 返回标签图标。
     */
    Drawable getIcon();
}
