/*
 * Retry click for the package list: it sets the loading view's load state to 2, calls reloadData,
 * then hides the failed-load view.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiPackageListRefreshListener
        implements OnClickListener
{
    final EmojiPackageList packageList;

    EmojiPackageListRefreshListener(EmojiPackageList packagelist)
    {
        packageList = packagelist;
    }

    @Override
    public final void onClick(View view)
    {
        // The loading view is shown before the refresh starts; 8 is View.GONE.
        packageList.emptyView.setLoadState(2);
        packageList.reloadData();
        // Hidden only after reloadData returns.
        packageList.failedLoadView.setVisibility(8);
    }
}
