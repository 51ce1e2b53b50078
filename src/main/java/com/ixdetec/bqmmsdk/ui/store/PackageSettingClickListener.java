/*
 * Listens for clicks while holding the EmojiPackageSetting it was created with; each click builds
 * a new local list holding the same string twice.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.List;

final class PackageSettingClickListener
	implements OnClickListener
{

	PackageSettingClickListener(EmojiPackageSetting emojipackagesetting)
	{
		setting = emojipackagesetting;
	}

	@Override
	public final void onClick(View view)
	{
		List list = new ArrayList<>();
		list.add("jcmbs");
		list.add("jcmbs");
	}

	final EmojiPackageSetting setting;
}
