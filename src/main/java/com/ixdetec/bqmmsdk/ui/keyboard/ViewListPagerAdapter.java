/*
 * Pager adapter over a list of views, one per page. instantiateItem adds the view at that position
 * to the ViewPager and returns the view itself as the key. destroyItem removes it, and the page
 * count follows the list size.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class ViewListPagerAdapter extends PagerAdapter
{
	private List<View> views;
	final EmojiKeyboard keyboard;

	public ViewListPagerAdapter(final EmojiKeyboard keyboard, final List<View> views)
	{
		this.keyboard = keyboard;
		this.views = views;
	}

	@Override
	public final int getCount()
	{
		// The count is read from the live list each time it is asked.
		return views.size();
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object)
	{
		return view == object;
	}

	@Override
	public final int getItemPosition(final Object object)
	{
        // The inherited POSITION_UNCHANGED keeps existing pages where they are after
        // notifyDataSetChanged.
        return super.getItemPosition(object);
    }

	@Override
    public final void destroyItem(final View container, final int position, final Object object)
	{
        ((ViewPager) container).removeView(views.get(position));
    }
    
    @Override
    public final Object instantiateItem(final View container, final int position)
    {
    	((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }
}
