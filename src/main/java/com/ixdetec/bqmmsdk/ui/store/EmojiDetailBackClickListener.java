/*
 * Routes a click on the detail screen's back button to the screen's own onBackPressed, so it acts
 * like the system back key.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiDetailBackClickListener implements View.OnClickListener {
    final EmojiDetail detail;

    @Override
    public final void onClick(View view) {
        detail.onBackPressed();
    }

    EmojiDetailBackClickListener(EmojiDetail detail) {
        this.detail=detail;
    }
}
