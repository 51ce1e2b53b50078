/*
 * Routes a click on the package detail screen's back button to that screen's onBackPressed, so it
 * acts like the system back key.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiPackageBackClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    @Override
    public final void onClick(View view) {
        this.packageDetail.onBackPressed();
    }

    EmojiPackageBackClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail=packageDetail;
    }
}
