/*
 * Routes the settings screen's back button to that screen's onBackPressed.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiPackageSettingBackClickListener implements View.OnClickListener {
    final EmojiPackageSetting setting;

    @Override
    public final void onClick(View view) {
        this.setting.onBackPressed();
    }

    EmojiPackageSettingBackClickListener(EmojiPackageSetting setting) {
        this.setting=setting;
    }
}
