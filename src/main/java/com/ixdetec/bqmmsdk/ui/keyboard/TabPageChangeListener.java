/*
 * Links a ViewPager to its PagerSlidingTabStrip. Scroll events record position and offset on the
 * strip, scroll the tab row and trigger a redraw. Selection marks the tab, and each event is
 * passed on to delegatePageListener when one is set. When scrolling settles, the strip snaps to
 * the current item and topPageChangeListener receives the position and tab count.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener
{
	final PagerSlidingTabStrip tabStrip;
	
	private TabPageChangeListener(final PagerSlidingTabStrip tabStrip)
	{
		this.tabStrip = tabStrip;
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		tabStrip.currentPosition = position;
		tabStrip.currentPositionOffset = positionOffset;

		// getChildAt returns null for a position with no tab view, so scrolling is skipped then.
		if (tabStrip.tabsContainer.getChildAt(position) != null) {
			tabStrip.tabsContainer.getChildAt(position).getWidth();
			PagerSlidingTabStrip.scrollToTab(tabStrip, position);
		}

		// Redraw so the indicator reflects the new position and offset.
		tabStrip.invalidate();

		if (tabStrip.delegatePageListener != null) {
			tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageScrollStateChanged(final int state)
	{
		// State 0 is ViewPager.SCROLL_STATE_IDLE, reached once a drag or fling has settled.
		if (state == 0) {
			PagerSlidingTabStrip.scrollToTab(tabStrip, tabStrip.pager.getCurrentItem());
		}

		if (tabStrip.delegatePageListener != null) {
			tabStrip.delegatePageListener.onPageScrollStateChanged(state);
		}

		// No null check here, so topPageChangeListener must be set before the pager scrolls.
		tabStrip.topPageChangeListener.onTopPageChanged(tabStrip.currentPosition, tabStrip.tabCount);
	}

	@Override
	public final void onPageSelected(final int position)
	{
		PagerSlidingTabStrip.selectTab(tabStrip, position);

		if (tabStrip.delegatePageListener != null) {
			tabStrip.delegatePageListener.onPageSelected(position);
		}
	}

	// Constructor used by PagerSlidingTabStrip
	TabPageChangeListener(final PagerSlidingTabStrip tabStrip, final byte marker)
	{
		// The marker value is not read; it only selects this package-visible entry point to the
		// private constructor.
		this(tabStrip);
	}
}
