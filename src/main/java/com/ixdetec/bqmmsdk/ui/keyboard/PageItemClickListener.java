/*
 * Forwards a tap on a face cell to the fragment's keyboard listener as the tapped Emoji; without a
 * listener the tap does nothing.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

final class PageItemClickListener implements AdapterView.OnItemClickListener {
    private final List emojis;
    final FacePageFragment fragment;

    PageItemClickListener(FacePageFragment fragment2, List emojis2) {
        fragment = fragment2;
        emojis = emojis2;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.keyBoardListener != null) {
            // emojis is one page's sublist, so position indexes within that page, not the whole
            // package.
            fragment.keyBoardListener.selectedFace((Emoji) emojis.get(position));
        }
    }
}
