/*
 * Routes the package list's back button to the list screen's onBackPressed.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiPackageListBackClickListener implements View.OnClickListener {
    final EmojiPackageList list;

    @Override
    public final void onClick(View view) {
        list.onBackPressed();
    }

    EmojiPackageListBackClickListener(EmojiPackageList list) {
        this.list=list;
    }
}
