/*
 * Keeps the owner's indicator row in step with the emoji pager by checking the indicator at each
 * newly selected page.
 */
package com.ixdetec.bqmmsdk.widget;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * 表情页切换改变点时监听实现
 *
 * @local 切换底部点项
 */
final class PageChangeListener implements OnPageChangeListener {

    final EmojiView owner;

    PageChangeListener(EmojiView owner) {
        this.owner = owner;
    }

    public final void onPageScrollStateChanged(int state) {

    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void onPageSelected(int selected) {
        // indicators needs at least as many entries as there are pages.
        owner.indicators[selected].setChecked(true);
    }
}
