/*
 * Holds the image and text views of one text item for reuse.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class TextItemHolder {
    ImageView image;
    TextView  text;

    private TextItemHolder() {
    }

    TextItemHolder(byte b) {
        this();
    }
}
