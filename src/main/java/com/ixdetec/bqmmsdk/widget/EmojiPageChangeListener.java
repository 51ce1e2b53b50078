/*
 * Keeps the fragment's dots and currentPage in step with the pager. Only page selection is
 * handled.
 */
package com.ixdetec.bqmmsdk.widget;

import android.support.v4.view.ViewPager.OnPageChangeListener;

final class EmojiPageChangeListener implements OnPageChangeListener {
	final EmojiFragment fragment;

	EmojiPageChangeListener(EmojiFragment fragment) {
		this.fragment = fragment;
	}

	public final void onPageScrollStateChanged(int page) {
	}

	public final void onPageScrolled(int page, float f, int facenumberofpage) {
	}

	public final void onPageSelected(int page) {
		// The page index maps straight to a dot, because populateGrids creates one dot per page.
		fragment.radioButtons[page].setChecked(true);
		fragment.currentPage = page;
	}
}
