/*
 * Opens an emoticon preview when a cell of the EmojiPackageDetail grid is long-pressed.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

final class EmojiPackageDetailItemLongClickListener implements OnItemLongClickListener {
	final EmojiPackageDetail packageDetail;

	EmojiPackageDetailItemLongClickListener(EmojiPackageDetail packageDetail) {
		this.packageDetail = packageDetail;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View layout, int position, long id) {
		packageDetail.showPreview(layout, position);
		packageDetail.gridView.startPreview();
		// Returning true consumes the long press, so the adapter view does not go on to treat the
		// press as an ordinary click.
		return true;
	}
}
