/*
 * Holds the single image view of one icon item for reuse.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.ImageView;

final class IconHolder {
    ImageView image;

    private IconHolder() {
    }

    IconHolder(byte b) {
        this();
    }
}
