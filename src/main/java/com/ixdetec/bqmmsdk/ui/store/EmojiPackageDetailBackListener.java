/*
 * Forwards every click on the view it is attached to into onBackPressed of the EmojiPackageDetail
 * screen it was built with.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiPackageDetailBackListener implements OnClickListener {
	final EmojiPackageDetail packageDetail;

	EmojiPackageDetailBackListener(EmojiPackageDetail packageDetail) {
		this.packageDetail = packageDetail;
	}

	@Override
	public final void onClick(View v) {
		packageDetail.onBackPressed();
	}
}
