/*
 * Forwards every click on the view it is attached to into onBackPressed of the EmojiPackageSetting
 * screen it was built with.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiPackageSettingBackListener implements OnClickListener {
	final EmojiPackageSetting setting;

	EmojiPackageSettingBackListener(EmojiPackageSetting settings) {
		this.setting = settings;
	}

	@Override
	public final void onClick(View view) {
		setting.onBackPressed();
	}
}
