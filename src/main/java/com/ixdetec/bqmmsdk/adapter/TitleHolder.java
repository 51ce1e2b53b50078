/*
 * Holds the title text view of one ExpandableListViewAdapter item for reuse.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.TextView;

final class TitleHolder {
    final ExpandableListViewAdapter adapter;
    TextView  title;

    TitleHolder(ExpandableListViewAdapter adapter) {
        this.adapter = adapter;
    }
}
