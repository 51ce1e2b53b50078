/*
 * Opens the emoji preview popup for a long-pressed cell of one face page, using that page's
 * sublist, and then clears the grid's selection.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmsdk.widget.InnerGridView;

import java.util.List;

final class PageItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final List emojis;
    final FacePageFragment fragment;
    private final InnerGridView gridView;

    PageItemLongClickListener(FacePageFragment fragment2, List emojis2, InnerGridView gridView2) {
        fragment = fragment2;
        emojis = emojis2;
        gridView = gridView2;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.showPreview(view, position, emojis);
        gridView.clearSelection();
        // Returning true consumes the long press, so no item click follows and the emoji is not
        // also sent.
        return true;
    }
}
