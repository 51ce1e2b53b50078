/*
 * Opens the EmojiPackageSetting screen from the package list, passing list.aty as the starting
 * context to showActivity.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiPackageSettingClickListener implements View.OnClickListener {
    final EmojiPackageList list;

    @Override
    public final void onClick(View view) {
        list.showActivity(list.aty, EmojiPackageSetting.class);
    }

    EmojiPackageSettingClickListener(EmojiPackageList list) {
        this.list=list;
    }
}
