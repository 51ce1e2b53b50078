/*
 * Checks the keyboard's indicator that matches each newly selected pager page; scroll events do
 * nothing.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager.OnPageChangeListener;

final class PageIndicatorListener
	implements OnPageChangeListener
{

	PageIndicatorListener(EmoticonKeyboard k)
	{
		keyboard = k;
	}

	@Override
	public final void onPageScrollStateChanged(int i)
	{
	}

	@Override
	public final void onPageScrolled(int i, float f, int j)
	{
	}

	@Override
	public final void onPageSelected(int i)
	{
		// Assumes indicators has an entry for every page index.
		keyboard.indicators[i].setChecked(true);
	}

	final EmoticonKeyboard keyboard;
}
