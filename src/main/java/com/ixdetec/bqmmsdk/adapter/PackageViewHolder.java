/*
 * Caches the views of one package row of ExpandableListViewAdapter, including the animated
 * download progress button, so a recycled row can be refilled without finding each view again; the
 * adapter reference ties the holder to that adapter.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;

final class PackageViewHolder {
    final ExpandableListViewAdapter            adapter;
    TextView                     nameText;
    ImageView                    coverImage;
    LinearLayout                 contentLayout;
    RelativeLayout               rootLayout;
    TextView                     sizeText;
    TextView                     countText;
    ImageView                    statusImage;
    AnimDownloadProgressButton   downloadButton;

    PackageViewHolder(ExpandableListViewAdapter adapter) {
        this.adapter = adapter;
    }
}
