/*
 * Feeds the prebuilt per-page GridViews to a ViewPager. The pager shows the same grid instances
 * again as pages come and go.
 */
package com.ixdetec.bqmmsdk.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

/**
 * 访问 {@link ViewPager}的适配器
 */
public final class GridPagerAdapter extends PagerAdapter {

	private final GridView[] gridViews;
	final EmojiFragment fragment;

	public GridPagerAdapter(EmojiFragment fragment, GridView[] gridViews) {
		this.fragment = fragment;
		this.gridViews = gridViews;
	}

	@Override
	public final int getCount() {
		return gridViews.length;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		if (view == object) {
            return true;
        }
		return false;
	}

	/**
	 * The inherited default reports every page as unchanged, so notifyDataSetChanged does not
	 * rebuild existing pages.
	 */
	@Override
	public final int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(gridViews[position]);
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(gridViews[position]);
		return gridViews[position];
	}
}
