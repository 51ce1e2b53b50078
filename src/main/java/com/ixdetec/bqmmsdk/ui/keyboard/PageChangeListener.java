/*
 * On each page selection, checks the matching dot and stores the index in currentPage, which
 * FacePageFragment.onCheckChanged reads to locate the visible grid.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final FacePageFragment fragment;

    PageChangeListener(FacePageFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageSelected(int arg0) {
        fragment.radioButtons[arg0].setChecked(true);
        fragment.currentPage = arg0;
    }
}
