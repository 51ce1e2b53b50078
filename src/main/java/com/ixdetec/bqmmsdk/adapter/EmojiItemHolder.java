/*
 * Holds the image and text views of one emoji item for reuse.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class EmojiItemHolder {
    ImageView image;
    TextView  text;

    private EmojiItemHolder() {
    }

    EmojiItemHolder(byte b) {
        this();
    }
}
