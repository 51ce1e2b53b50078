/*
 * Retries loading the package list. It sets the empty view to load state 2, asks the list to
 * reload, and hides the failure view.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiPackageListRefreshClickListener implements View.OnClickListener {
    final EmojiPackageList list;

    @Override
    public final void onClick(View view) {
        list.emptyView.setLoadState(2);
        list.reloadData();
        list.failedLoadView.setVisibility(View.GONE);
    }

    EmojiPackageListRefreshClickListener(EmojiPackageList list) {
        this.list=list;
    }
}
