/*
 * Caches the views of one row of EmojiPackageManageAdapter's list, so a recycled row can be
 * refilled without finding its views again; the adapter reference ties the holder to that adapter.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class PackageItemHolder {
    final EmojiPackageManageAdapter adapter;
    RelativeLayout               rootLayout;
    TextView                     nameText;
    TextView                     countText;
    ImageView                    image;
    Button                       actionButton;

    PackageItemHolder(EmojiPackageManageAdapter adapter) {
        this.adapter = adapter;
    }
}
