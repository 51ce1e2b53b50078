package com.ixdetec.bqmmsdk.emojikeyboard;

import android.graphics.drawable.Drawable;

/**
 * The host's drawable for a unicode emoji, null to draw the character itself.
 */
public interface WebGifListener {

    Drawable getDrawable(int codePoint);
}
