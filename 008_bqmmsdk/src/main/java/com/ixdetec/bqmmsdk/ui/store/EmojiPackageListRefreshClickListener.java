package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

/**
 * Restarts loading after a failure.
 */
final class EmojiPackageListRefreshClickListener implements View.OnClickListener {
    final EmojiPackageList list;

    @Override
    public final void onClick(View view) {
        list.loadingView.startLoading();
        list.refresh();
        // The failure layout is hidden only after the refresh has been started.
        list.failedLoadLayout.setVisibility(View.GONE);
    }

    EmojiPackageListRefreshClickListener(EmojiPackageList list) {
        this.list=list;
    }
}
