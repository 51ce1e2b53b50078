/*
 * Keeps the indicator dots of EmojiDownloadFragment in step with the pager by checking the radio
 * button for the newly selected page; scroll callbacks are ignored.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

final class EmojiPageSelectListener implements ViewPager.OnPageChangeListener {
    final EmojiDownloadFragment fragment;

    EmojiPageSelectListener(EmojiDownloadFragment fragment2) {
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
        // radioButtons needs one entry per page, or an index past its end would throw.
        fragment.radioButtons[arg0].setChecked(true);
    }
}
