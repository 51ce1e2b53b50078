/*
 * Retries loading EmojiPackageDetail after a failure by hiding the failure view and calling init
 * again.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiPackageDetailRetryListener implements OnClickListener {
	final EmojiPackageDetail packageDetail;

	EmojiPackageDetailRetryListener(EmojiPackageDetail packageDetail) {
		this.packageDetail = packageDetail;
	}

	@Override
	public final void onClick(View v) {
		// The failure view is hidden first, so a retry that fails again can show it anew.
		packageDetail.failedLoadLayout.setVisibility(View.GONE);
		packageDetail.init();
	}
}
