/*
 * Keeps the keyboard's page indicators in step with the ViewPager by checking the indicator of
 * each newly selected page; scroll callbacks do nothing.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

final class PageSelectListener implements ViewPager.OnPageChangeListener
{
	final EmojiKeyboard keyboard;

	PageSelectListener(final EmojiKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
	{}

	@Override
	public final void onPageSelected(final int position)
	{
		// pageIndicators needs an entry for every page position, or selecting a later page throws
		// ArrayIndexOutOfBoundsException.
		keyboard.pageIndicators[position].setChecked(true);
	}

	@Override
	public final void onPageScrollStateChanged(final int state)
	{}
}
