/*
 * Opens the EmojiPackageSetting screen when clicked, using the list screen's aty field as the
 * context for showActivity.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiPackageListSettingListener
        implements OnClickListener
{
    final EmojiPackageList packageList;

    EmojiPackageListSettingListener(EmojiPackageList packagelist)
    {
        packageList = packagelist;
    }

    @Override
    public final void onClick(View view)
    {
        packageList.showActivity(packageList.aty, EmojiPackageSetting.class);
    }
}
