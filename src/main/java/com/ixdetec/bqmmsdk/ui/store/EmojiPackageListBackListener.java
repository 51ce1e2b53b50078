/*
 * Forwards every click on the view it is attached to into onBackPressed of the EmojiPackageList
 * screen it was built with.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiPackageListBackListener
        implements OnClickListener
{
    final EmojiPackageList packageList;

    EmojiPackageListBackListener(EmojiPackageList packagelist)
    {
        packageList = packagelist;
    }

    @Override
    public final void onClick(View view)
    {
        packageList.onBackPressed();
    }
}
