package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

/**
 * Relays pager events to the tab strip, then passes each event on to bE when bE is not null.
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
        tabStrip.bI = position;
        tabStrip.bJ = positionOffset;
        if (tabStrip.bF.getChildAt(position) != null) {
            PagerSlidingTabStrip pagerSlidingTabStrip = tabStrip;
            tabStrip.bF.getChildAt(position).getWidth();
            PagerSlidingTabStrip.access$300(pagerSlidingTabStrip, position);
        }
        // Redraws on every scroll step, so the strip follows the offset as the pager moves.
        tabStrip.invalidate();
        if (tabStrip.bE != null) {
            tabStrip.bE.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // 0 is ViewPager's idle state and 1 is its dragging state. On idle the strip resyncs to
        // the settled page. When dragging starts, bz.onTopPageChanged receives bI and bH.
        if (state == 0) {
            PagerSlidingTabStrip.access$300(tabStrip, tabStrip.bG.getCurrentItem());
        }
        if (tabStrip.bE != null) {
            tabStrip.bE.onPageScrollStateChanged(state);
        }
        if (state == 1) {
            tabStrip.bz.onTopPageChanged(tabStrip.bI, tabStrip.bH);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        PagerSlidingTabStrip.access$800(tabStrip, position);
        if (tabStrip.bE != null) {
            tabStrip.bE.onPageSelected(position);
        }
    }
}
