/*
 * Pager adapter that shows a fixed array of GridViews, one per page. instantiateItem adds the grid
 * at that position to the ViewPager and returns the grid itself as the page key. destroyItem
 * removes the grid again, and the page count is the array length.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

public final class GridPagerAdapter extends PagerAdapter
{
	private final GridView[] gridViews;
	final KeyboardListener listener;

	public GridPagerAdapter(final KeyboardListener l, final GridView[] gridViews)
	{
		this.listener = l;
		this.gridViews = gridViews;
	}

	@Override
	public final int getCount()
	{
		// The array is never resized here, so the page count stays fixed for this adapter's
		// lifetime.
		return gridViews.length;
	}

	@Override
	public final boolean isViewFromObject(final View arg0, final Object arg1)
	{
		// Identity comparison is enough because instantiateItem returns the view itself as the
		// key.
		return arg0 == arg1;
	}

	@Override
	public final int getItemPosition(final Object object)
	{
        // The base PagerAdapter reports POSITION_UNCHANGED, so notifyDataSetChanged keeps existing
        // pages in place.
        return super.getItemPosition(object);
    }

	@Override
    public final void destroyItem(final View container, final int position, final Object object)
	{
        ((ViewPager) container).removeView(gridViews[position]);
    }
    
    @Override
    public final Object instantiateItem(final View container, final int position)
    {
    	((ViewPager) container).addView(gridViews[position]);
        return gridViews[position];
    }
}
