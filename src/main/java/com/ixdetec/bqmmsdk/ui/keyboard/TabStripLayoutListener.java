/*
 * Runs once after the tab strip's first layout pass: it removes itself from the view tree
 * observer, then syncs currentPosition with the pager and scrolls the strip to that tab.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

final class TabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final PagerSlidingTabStrip tabStrip;

	TabStripLayoutListener(final PagerSlidingTabStrip tabStrip)
	{
		this.tabStrip = tabStrip;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		// removeOnGlobalLayoutListener exists only from API 16, so older devices need the
		// deprecated name.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            tabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
        	tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        
        // Taken from the pager rather than the stored value, so the strip shows the page actually
        // displayed when layout completes.
        tabStrip.currentPosition = tabStrip.pager.getCurrentItem();
		PagerSlidingTabStrip.scrollToTab(tabStrip, tabStrip.currentPosition);
	}
}
