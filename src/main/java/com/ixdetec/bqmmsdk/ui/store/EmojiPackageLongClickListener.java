/*
 * On a long press of a grid item, shows a preview of the pressed item and starts the grid's
 * preview mode. Returning true consumes the press, so no ordinary item click follows it.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.widget.AdapterView;

final class EmojiPackageLongClickListener implements AdapterView.OnItemLongClickListener {
    final EmojiPackageDetail packageDetail;

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long count) {
        packageDetail.showPreview(view, position);
        packageDetail.gridView.startPreview();
        return true;
    }

    EmojiPackageLongClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail=packageDetail;
    }
}
