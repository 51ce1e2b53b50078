package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

/**
 * Relays pager events to the tab strip, then passes each event on to delegatePageListener when delegatePageListener is not null.
 */
final class TabStripPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip tabStrip;

    /**
     * The byte argument is never read. It only selects this constructor.
     */
    TabStripPageChangeListener(PagerSlidingTabStrip pagerSlidingTabStrip, byte b) {
        this(pagerSlidingTabStrip);
    }

    private TabStripPageChangeListener(PagerSlidingTabStrip pagerSlidingTabStrip) {
        tabStrip = pagerSlidingTabStrip;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabStrip.currentPosition = position;
        tabStrip.currentPositionOffset = positionOffset;
        if (tabStrip.tabsContainer.getChildAt(position) != null) {
            PagerSlidingTabStrip pagerSlidingTabStrip = tabStrip;
            tabStrip.tabsContainer.getChildAt(position).getWidth();
            PagerSlidingTabStrip.scrollToTab(pagerSlidingTabStrip, position);
        }
        // Redraws on every scroll step, so the strip follows the offset as the pager moves.
        tabStrip.invalidate();
        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // 0 is ViewPager's idle state and 1 is its dragging state. On idle the strip resyncs to
        // the settled page. When dragging starts, topPageChangeListener.onTopPageChanged receives currentPosition and tabCount.
        if (state == 0) {
            PagerSlidingTabStrip.scrollToTab(tabStrip, tabStrip.pager.getCurrentItem());
        }
        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrollStateChanged(state);
        }
        if (state == 1) {
            tabStrip.topPageChangeListener.onTopPageChanged(tabStrip.currentPosition, tabStrip.tabCount);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        PagerSlidingTabStrip.selectTab(tabStrip, position);
        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageSelected(position);
        }
    }
}
