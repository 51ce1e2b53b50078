/*
 * Click listener bound to one EmojiPackageSetting, which the constructor stores in a
 * package-visible field; each click builds a fresh local list of strings.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class PackageSettingClickListener implements View.OnClickListener
{
	final EmojiPackageSetting setting;

	PackageSettingClickListener(final EmojiPackageSetting setting)
	{
		this.setting = setting;
	}

	@Override
	public final void onClick(final View v)
	{
		final List<String> list;
		(list = new ArrayList<String>()).add("jcmbs");
		list.add("jcmbs");
	}
}
