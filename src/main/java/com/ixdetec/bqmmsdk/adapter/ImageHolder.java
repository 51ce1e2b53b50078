/*
 * Holds the image view of one ImageAdapter item, tied to that adapter.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.ImageView;

final class ImageHolder {
    final ImageAdapter          adapter;
    ImageView                  image;

    ImageHolder(ImageAdapter adapter) {
        this.adapter = adapter;
    }
}
