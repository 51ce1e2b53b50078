/*
 * Retries the package detail screen by hiding its failure layout and calling init again.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiPackageRetryClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    @Override
    public final void onClick(View view) {
        this.packageDetail.failedLoadLayout.setVisibility(View.GONE);
        this.packageDetail.init();
    }

    EmojiPackageRetryClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail=packageDetail;
    }
}
