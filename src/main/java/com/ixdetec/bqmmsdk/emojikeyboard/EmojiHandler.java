package com.ixdetec.bqmmsdk.emojikeyboard;

import android.graphics.drawable.Drawable;

/**
 * The host's icon for the keyboard's unicode emoji tab, null for the default one.
 */
public interface EmojiHandler {

    Drawable getTabIcon();
}
